/*
 * A runtime exception that keeps a reference to the fragment it concerns, along with its message.
 */
package app.fragment

import androidx.fragment.app.Fragment

class FragmentException(
    val fragment: Fragment,
    message: String?
) : RuntimeException(message)
