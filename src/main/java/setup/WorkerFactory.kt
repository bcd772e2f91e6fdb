package setup

import javax.inject.Provider

/** The WorkManager worker factory binding (WorkManager's default one). */
object WorkerFactory : Provider<androidx.work.WorkerFactory> {
    override fun get(): androidx.work.WorkerFactory = androidx.work.WorkerFactory.getDefaultWorkerFactory()
}
