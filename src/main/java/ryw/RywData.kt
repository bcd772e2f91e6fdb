/*
 * Holds a token string paired with an optional, nullable delay.
 */
package ryw

data class RywData(val rywToken:String,val rywDelay:Long?){
}
