// Stand-in for the consent form data of the publisher's in-house consent module (see s2.AdState):
// the stand-in form has no content to carry.
package d3;

public final class AdResult {
}
