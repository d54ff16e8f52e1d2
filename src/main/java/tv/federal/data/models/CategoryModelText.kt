/*
 * Category model that carries a display name alongside the parent's id and can be built straight
 * from a CategoryResponse; its equality and hashing extend the parent's with the name.
 */
package tv.federal.data.models

import tv.federal.data.responses.CategoryResponse

class CategoryModelText(id: Int, val nameText: String) : CategoryModel(id) {

    constructor(categoryResponse: CategoryResponse) : this(
        categoryResponse.id,
        categoryResponse.name
    )

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        if (!super.equals(other))
            return false

        other as CategoryModelText

        if (nameText != other.nameText)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Uses the same 31-multiplier chaining as the parent hash, so models with equal id and
        // name always get equal hashes.
        result = 31 * result + nameText.hashCode()
        return result
    }
}
