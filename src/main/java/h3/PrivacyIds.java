/*
 * Fixed tables of view ids for the privacy panel, grouped by role.
 */
package h3;

import com.solmevel.telbelix.R;

/** The views of the about page's privacy panel, by role. */
public final class PrivacyIds {
    /**
     * titleIds and bodyIds line up by index, in the order data, other, ads, partners.
     */
    public static final int[] titleIds = {
            R.id.priv_title_data, R.id.priv_title_other, R.id.priv_title_ads, R.id.priv_title_partners,
    };
    public static final int[] bodyIds = {
            R.id.priv_body_data, R.id.priv_body_other, R.id.priv_body_ads, R.id.priv_body_partners,
    };
    public static final int[] linkIds = {
            R.id.priv_link_policy, R.id.priv_link_contact, R.id.priv_link_ad_technology,
            R.id.priv_link_app_info, R.id.priv_link_intro,
    };
    /** Hidden when the app shows no ads. */
    public static final int[] adIds = {
            R.id.priv_title_ads, R.id.priv_body_ads, R.id.priv_set_ads_sw, R.id.priv_set_mcp,
    };

    /**
     * The constructor is private, so the class only serves its static tables.
     */
    private PrivacyIds() {}
}
