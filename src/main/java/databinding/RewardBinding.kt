package databinding

/** The reward profile's binding (the one class: app.ui.binding.RewardBinding). */
typealias RewardBinding = app.ui.binding.RewardBinding
