package flags

// A yes/no answer, null while pending; only the first answer counts.
class PendingFlag {
    var value: Boolean? = null
        set(answer) {
            // Once answered, later writes are ignored, even writes of null.
            if (field == null) field = answer
        }
}
