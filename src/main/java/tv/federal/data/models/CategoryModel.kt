package tv.federal.data.models

/**
 * A category chip. Categories are the same when their ids are; subclasses add their own fields to
 * that check.
 */
open class CategoryModel(val id: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is CategoryModel)
            return false

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
