package flags

// A yes/no answer, null while pending; only the first answer counts.
class PendingFlag {
    var value: Boolean? = null
        private set

    fun set(answer: Boolean) {
        if (value == null) value = answer
    }
}
