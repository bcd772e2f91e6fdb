package i

/** R8 name of AppCompatActivity. */
typealias n_2 = androidx.appcompat.app.AppCompatActivity
