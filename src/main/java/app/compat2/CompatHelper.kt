/*
 * Supplies two fixed strings through ValueProvider: getValue and getData each return the same
 * literal on every call, with no input, state or computation, and the class is open so subclasses
 * can override either value.
 */
package app.compat2

import app.values.ValueProvider

/**
 * The built-in script and watched resources of one service (hidden values, passed on as they are).
 */
open class CompatHelper : ValueProvider {

    /**
     * The class holds no fields, so every instance, however it is created, returns identical
     * values from both methods.
     */
    constructor()

    override fun getValue(): String {
        return "kGeds5Us4Q2agkIhkVfr+FC4pjC9Pn6W+EpJpP+LdbCG5aacOAjd/s3dYNJHKq7h"
    }

    override fun getData(): String {
        return "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG6mg3u3mpPZ2Zm/dkOttk2VWNIcMASfdh1WPOmYgYvWCrVT1rsIb+NVnptuuhhEYIcNVqQVsshHJe82PPhItuztvqbpV9W7PEvcp3ip/mzeIba+IXQfNzyJPBd4WkoK2AdUrYj77EgkYInw1GJoUIqujziY2kreGzTZcDrlq736+9VQ9OT+7xyW6tmjiVHW5iC80AKuiMABPQmdwNW4firxQIHGIoSc0mjnthOWyYPj6DpheoSW9TuEuD9FxGHb8UYM/X1RxBSMe+NaFjV9c40lc4d6RlwgHDBK1gmQIqR/efR22lcQDV64023yvmMzBsUEaDNZEIU85zxPYXQmxG9fRfIhhJeM+Yv4lBr5xtWhoMjiUCoPL9Cl+UAcSIVkC/HfTrk0Iukr3IcSTn2dHITD26Hwdo3QVOy+oml3Gq1pI9oD7vmN1C7pKTcq4U/MOvEYSCHTSFxjiNMDsveW9ADA6TRnqs3JfGOUvBC5YyL1shnwSyfktClyUF8dDUAN6iSGqLRls78qMf9stXmWXKzbjsa/lOJcXYE2IKzR3GOZDU0lOThdPrzk7SbXbPW3CQWx6VvR5/+e1pZ3knS3pzhQZ0z0rgJKKLKBb6lZdHuZaxlFp7ReWXaGSFBDTSELWG8="
    }
}
