/*
 * Holds a fixed tag and a nullable string value, neither reassignable.
 */
package app.holder

class TaggedValue (tag: String, value: String?){
    val tag = tag
    val value = value
}
