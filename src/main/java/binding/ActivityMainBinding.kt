package binding

/** The views of activity_main (the one class: databinding.ActivityMainBinding). */
typealias ActivityMainBinding = databinding.ActivityMainBinding
