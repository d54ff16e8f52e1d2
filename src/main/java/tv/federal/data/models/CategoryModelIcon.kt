/*
 * Category model that carries an integer icon alongside the parent's id; its equality and hashing
 * extend the parent's with the icon.
 */
package tv.federal.data.models

class CategoryModelIcon(id: Int, val icon: Int) : CategoryModel(id) {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // Requires an exact class match, so an icon model never equals a text model or a plain
        // parent that has the same id.
        if (javaClass != other?.javaClass)
            return false

        if (!super.equals(other))
            return false

        other as CategoryModelIcon

        if (icon != other.icon)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + icon
        return result
    }
}
