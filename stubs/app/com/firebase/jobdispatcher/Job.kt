// Stand-in for Firebase JobDispatcher (not served by any registry): the job description, its builder
// and constants, with only the members the app calls (jobs/*Scheduler.kt). FirebaseJobDispatcher hands
// the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher

object Lifetime {
    const val UNTIL_NEXT_BOOT = 1
    const val FOREVER = 2
}

object Constraint {
    const val ON_ANY_NETWORK = 2
}

class JobTrigger(val windowStart: Int, val windowEnd: Int)

object Trigger {
    /**
     * This stub accepts any window, unlike the library, which throws IllegalArgumentException for
     * a negative start or for an end before the start.
     */
    fun executionWindow(windowStart: Int, windowEnd: Int) = JobTrigger(windowStart, windowEnd)
}

class Job private constructor(builder: Builder) {
    val tag = builder.tag
    val service = builder.service
    val trigger = builder.trigger
    val recurring = builder.recurring
    val lifetime = builder.lifetime
    val replaceCurrent = builder.replaceCurrent
    val constraints = builder.constraints

    class Builder internal constructor() {
        internal var tag = ""
        internal var service: Class<out JobService>? = null
        internal var trigger = Trigger.executionWindow(0, 0)
        internal var recurring = false
        internal var lifetime = Lifetime.UNTIL_NEXT_BOOT
        internal var replaceCurrent = false
        internal var constraints = intArrayOf()

        fun setTag(tag: String) = apply { this.tag = tag }
        fun setService(service: Class<out JobService>) = apply { this.service = service }
        fun setTrigger(trigger: JobTrigger) = apply { this.trigger = trigger }
        fun setRecurring(recurring: Boolean) = apply { this.recurring = recurring }
        fun setLifetime(lifetime: Int) = apply { this.lifetime = lifetime }
        fun setReplaceCurrent(replaceCurrent: Boolean) = apply { this.replaceCurrent = replaceCurrent }
        fun setConstraints(vararg constraints: Int) = apply { this.constraints = constraints }
        fun build() = Job(this)
    }
}
