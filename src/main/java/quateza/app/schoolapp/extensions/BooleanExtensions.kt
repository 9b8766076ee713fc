/*
 * Reads a null Boolean as false; true and false pass through.
 */
package quateza.app.schoolapp.extensions

fun Boolean?.orFalse(): Boolean = this ?: false
