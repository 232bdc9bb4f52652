/*
 * LinkMovement calls this with the tapped link's address.
 */
package t2;

/** Receives the address of a link tapped in a text. */
public interface LinkClickListener {
    void onLinkClick(String url);
}
