/*
 * Adapts lists of consent items into expandable-list rows, choosing a row layout from each item's
 * viewType and filling it from the page data. getGroupView and getChildView both call
 * buildItemView. It inflates a layout only when no recycled view is offered, and wires click and
 * check listeners at that moment. On every call it rebinds text, visibility, tags, backgrounds and
 * switch states. Switch states come from the shared bitmask checker, keyed by each item's value,
 * and clicks and toggles go to the action handler with fixed codes. linkMovement must be set
 * before rows of types 6 and 9 are first inflated for their links to be clickable.
 */
package app.consent.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.solmevel.mcp.consent.Layouts.PurposesPageLayout;
import com.solmevel.mcp.consent.Utils.URLSpanWithoutUnderline;
import com.solmevel.telbelix.R;

import theme.AttrResolver;
import views.ConsentHandler;
import flags.DataFlags;
import model.ConsentPageData;
import model.Purpose;
import model.TextSpanUtils;
import listeners.CheckChangeListener;
import categories.DataCategory;
import repository.ConsentRepository;
import movement.LinkClickMovement;
import fonts.FontHolder;

import java.util.ArrayList;
import java.util.Locale;

public final class ConsentListAdapter extends BaseExpandableListAdapter {
  /**
   * Each id array lists the text views of one layout and is passed to applyTypefaceTo once, when
   * that layout is inflated.
   */
  public static final int[] onlyTextIds = {R.id.mcp_only_text};
  public static final int[] titleSwitchIds = {R.id.mcp_title_switch_title};
  public static final int[] expandableIds = {R.id.mcp_expandable_title};
  public static final int[] stackIds =
      {R.id.mcp_stack_title, R.id.mcp_stack_text, R.id.mcp_stack_consent_title,
          R.id.mcp_stack_interest_title};
  public static final int[] masterIds = {R.id.mcp_master_title, R.id.mcp_master_title_link};
  public static final int[] linkToIds = {R.id.mcp_link_to_title};
  public static final int[] subviewLinkIds =
      {R.id.mcp_subview_with_link_text, R.id.mcp_subview_with_link_examples,
          R.id.mcp_subview_with_link_vendors};

  /**
   * Text views of the partner-details layout that receive the regular typeface, in both type 9 and
   * type 11 rows.
   */
  public static final int[] partnerIds = {R.id.mcp_partners_spurp,
      R.id.mcp_partners_purp, R.id.mcp_partners_feat, R.id.mcp_partners_preleg,
      R.id.mcp_partners_leg_title, R.id.mcp_partners_leg_list, R.id.mcp_partners_data};

  /**
   * Views shown or hidden together by the partner's legitimate-interest mask in type 9 rows; the
   * loop there reads exactly four entries, so this array must keep that length.
   */
  public static final int[] legIds = {R.id.mcp_partners_preleg, R.id.mcp_partners_leg_title,
      R.id.mcp_partners_leg_switch, R.id.mcp_partners_leg_list};
  /**
   * Views hidden once when a type 11 row is inflated, so that only the policy link button stays
   * visible.
   */
  public static final int[] partnerHiddenIds = {R.id.mcp_partners_purp, R.id.mcp_partners_spurp,
      R.id.mcp_partners_feat, R.id.mcp_partners_preleg, R.id.mcp_partners_leg_title,
      R.id.mcp_partners_leg_switch, R.id.mcp_partners_leg_list, R.id.mcp_partners_data,
      R.id.mcp_partner_details_retention, R.id.mcp_partner_details_claim};

  /**
   * True only when the theme resolves to MODE_NIGHT_YES; it selects the night variant of every
   * container drawable.
   */
  public final boolean nightMode;

  /**
   * Pixels per dp: densityDpi / 160, so 480 dpi gives 3.0; used to size gap rows.
   */
  public final float density;
  public final LayoutInflater inflater;
  public final ConsentHandler actionHandler;
  public final ConsentHandler listView;
  public final PageLayoutHolder pageLayout;
  public final Purpose[] purposes;
  public final Purpose[] specialFeatures;
  public final Purpose[] features;
  public final DataCategory[] dataCategories;
  /**
   * Read by bindSwitchState to decide each switch's checked state from its consent bit.
   */
  public final DataFlags bitmaskChecker;

  /**
   * groups and childrenByGroup are indexed in parallel: entry g of childrenByGroup holds the
   * children of group g and may be null.
   */
  public final ArrayList<ConsentItem> groups;
  public final ArrayList<ArrayList<ConsentItem>> childrenByGroup;

  /**
   * Read only while inflating type 6 and type 9 rows, so rows inflated while this is null never
   * get a movement method.
   */
  public LinkClickMovement linkMovement = null;

  /**
   * Stores the passed references as they are; items become the group list and childrenByGroup the
   * per-group child lists.
   */
  public ConsentListAdapter(Context context, ClickListener actionHandler, ConsentHandler listView,
      PurposesPageLayout pageLayout, ConsentPageData pageData, ArrayList<ConsentItem> items,
      ArrayList<ArrayList<ConsentItem>> childrenByGroup) {
    this.actionHandler = (ConsentHandler) actionHandler;
    this.listView = listView;
    this.pageLayout = pageLayout;
    // Night mode is resolved once here, so a theme change after construction does not switch the
    // drawables.
    this.nightMode = AttrResolver.getNightMode(context.getTheme()) == AppCompatDelegate.MODE_NIGHT_YES;
    density = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
    inflater = LayoutInflater.from(context);
    purposes = pageData.purposes;
    specialFeatures = pageData.specialFeatures;
    features = pageData.features;
    dataCategories = pageData.dataCategories;
    bitmaskChecker = pageData.dataFlags;
    groups = items;
    this.childrenByGroup = childrenByGroup;
  }

  @Override public int getGroupCount() {
    return groups.size();
  }

  /**
   * A null child list counts as zero children, so a group without children needs no empty list.
   */
  @Override public int getChildrenCount(int groupPosition) {
    ArrayList<ConsentItem> children = childrenByGroup.get(groupPosition);
    return (children == null) ? 0 : children.size();
  }

  @Override public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override public Object getChild(int groupPosition, int childPosition) {
    return childrenByGroup.get(groupPosition).get(childPosition);
  }

  /**
   * Ids are the 1-based position and are not stable across data changes, which matches
   * hasStableIds returning false.
   */
  @Override public long getGroupId(int groupPosition) {
    return groupPosition + 1;
  }

  /**
   * Packs both positions into one id: group 2, child 4 gives 3 * 50000 + 5 = 150005; ids stay
   * distinct while childPosition is below 49999.
   */
  @Override public long getChildId(int groupPosition, int childPosition) {
    return (long) (groupPosition + 1) * 50000L + (long) (childPosition + 1);
  }

  @Override public boolean hasStableIds() {
    return false;
  }

  /**
   * The list's expanded flag is passed on so that rows of types 2 and 4 show the open or closed
   * arrow.
   */
  @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    ConsentItem item = groups.get(groupPosition);
    return this.buildItemView(convertView, item, groupPosition, isExpanded);
  }

  @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    ConsentItem item = childrenByGroup.get(groupPosition).get(childPosition);
    // Children always pass false, so an expandable-style child row shows the closed icon.
    return this.buildItemView(convertView, item, groupPosition, /*isExpanded=*/false);
  }

  /**
   * The item's viewType is reported directly; the list requires it to be below getGroupTypeCount,
   * and it also uses it to hand back a recycled view of the same type.
   */
  @Override public int getGroupType(int groupPosition) {
    return groups.get(groupPosition).viewType;
  }

  @Override public int getChildType(int groupPosition, int childPosition) {
    return childrenByGroup.get(groupPosition).get(childPosition).viewType;
  }

  /**
   * Twelve covers the types 1 through 11 handled in buildItemView; 0 is not used.
   */
  @Override public int getGroupTypeCount() {
    return 12;
  }

  @Override public int getChildTypeCount() {
    return 12;
  }

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  /**
   * Does nothing when no regular typeface is loaded, leaving the layout's font; every id must
   * resolve to a TextView inside base.
   */
  public static void applyTypefaceTo(View base, final int[] ids) {
    Typeface tfLight = FontHolder.regularTypeface;
    if (tfLight != null) {
      for (int id : ids) {
        ((TextView) base.findViewById(id)).setTypeface(tfLight);
      }
    }
  }

  /**
   * A null string hides the view with GONE so it takes no space; otherwise VISIBLE is restored,
   * since a recycled row may have been hidden by an earlier binding.
   */
  public static void setTextOrHide(View base, final int id, SpannableStringBuilder str) {
    TextView tv = base.findViewById(id);
    if (str == null) {
      tv.setVisibility(View.GONE);
      return;
    }
    tv.setVisibility(View.VISIBLE);
    tv.setText(str);
  }

  /**
   * Stores the row's payload as the view tag and shows the view with VISIBLE or removes it with
   * GONE.
   */
  public static void setTagAndVisible(TextView tv, Object tag, boolean visible) {
    tv.setTag(tag);
    tv.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Sets label and click listener, and applies the regular typeface only when one is loaded.
   */
  public static void bindButton(AppCompatButton button, int labelResId,
      View.OnClickListener listener) {
    button.setText(labelResId);
    button.setOnClickListener(listener);
    Typeface tfn = FontHolder.regularTypeface;
    if (tfn != null) {
      button.setTypeface(tfn);
    }
  }

  /**
   * The tag is set before setChecked, so a check-change callback fired by setChecked on a recycled
   * switch already sees this row's bit rather than the previous one.
   */
  public final void bindSwitchState(SwitchCompat toggle, long consentBit) {
    toggle.setTag(consentBit);
    toggle.setChecked(bitmaskChecker.isSet(consentBit));
  }

  /**
   * The separator background is used only when both the item and its group item have hasSeparator;
   * for a group row the two are the same item. Every other case gets the plain container.
   */
  public final void applyBackground(View row, ConsentItem item, int groupPosition) {
    if (item.hasSeparator) {
      ConsentItem parent = groups.get(groupPosition);
      if (parent.hasSeparator) {
        row.setBackgroundResource(
            nightMode ? R.drawable.mcp_white_container_with_separator_night :
                R.drawable.mcp_white_container_with_separator);
        return;
      }
    }
    row.setBackgroundResource(
        nightMode ? R.drawable.mcp_white_container_night : R.drawable.mcp_white_container);
  }

  /**
   * Link-style text views report clicks with code 3 and use the regular typeface when one is
   * loaded.
   */
  public final void bindLinkText(TextView tv, int resId) {
    tv.setOnClickListener(new ClickHandler((ClickListener) actionHandler, /*code=*/3));
    tv.setText(resId);
    Typeface tfn = FontHolder.regularTypeface;
    if (tfn != null) {
      tv.setTypeface(tfn);
    }
  }

  /**
   * Inflates with a null parent on first use and otherwise reuses cachedView, which the list
   * supplies for the same view type. Listeners are attached only at inflation; per-item data is
   * rebound on every call. Unknown types return null.
   */
  public final View buildItemView(View cachedView, ConsentItem item, int groupPosition,
      boolean isExpanded) {
    View row;
    int purposeBitmask;
    SpannableStringBuilder ssb;

    final int type = item.viewType;
    final ExpandableListView list = listView;
    final boolean nightMode = this.nightMode;

    switch (type) {
      // Headers use the header typeface instead of the regular one, applied only at inflation.
      case 3: // header
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_header, null);
          Typeface tfb = FontHolder.headerTypeface;
          if (tfb != null) {
            ((TextView) row.findViewById(R.id.mcp_header_title)).setTypeface(tfb);
          }
        } else {
          row = cachedView;
        }
        ((TextView) row.findViewById(R.id.mcp_header_title)).setText(item.title);
        break;
      case 1: // plain text
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_only_text, null);
          applyTypefaceTo(row, onlyTextIds);
        } else {
          row = cachedView;
        }
        ((TextView) row.findViewById(R.id.mcp_only_text)).setText(item.text);
        break;
      case 2: // expandable title
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_expandable_view, null);
          applyTypefaceTo(row, expandableIds);
        } else {
          row = cachedView;
        }
        // The separator background is drawn only while the group is collapsed; an expanded group
        // gets the plain container.
        row.setBackgroundResource((item.hasSeparator && !list.isGroupExpanded(groupPosition)) ?
            (nightMode ? R.drawable.mcp_white_container_with_separator_night
                : R.drawable.mcp_white_container_with_separator)
            : (nightMode ? R.drawable.mcp_white_container_night
                : R.drawable.mcp_white_container));
        ((ImageView) row.findViewById(R.id.mcp_expandable_icon)).setImageResource(
            isExpanded ? R.drawable.mcp_expand_open : R.drawable.mcp_expand_closed);
        ((TextView) row.findViewById(R.id.mcp_expandable_title)).setText(item.title);
        break;
      case 4: // title with switch
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_title_with_switch, null);
          applyTypefaceTo(row, titleSwitchIds);
          // The row click reports code 1 and the switch toggle reports code 3, both attached once
          // to the inflated view.
          row.setOnClickListener(new ClickHandler((ClickListener) actionHandler, /*code=*/1));
          SwitchCompat sw = row.findViewById(R.id.mcp_title_switch_switch);
          sw.setOnCheckedChangeListener(new CheckChangeListener(3, actionHandler));
        } else {
          row = cachedView;
        }
        // The tag is refreshed on every bind, because a recycled row may have belonged to another
        // group.
        row.setTag(groupPosition);
        row.setBackgroundResource((item.hasSeparator && !list.isGroupExpanded(groupPosition)) ?
            (nightMode ? R.drawable.mcp_white_container_with_separator_night
                : R.drawable.mcp_white_container_with_separator)
            : (nightMode ? R.drawable.mcp_white_container_night
                : R.drawable.mcp_white_container));
        ((ImageView) row.findViewById(R.id.mcp_title_switch_icon)).setImageResource(
            isExpanded ? R.drawable.mcp_expand_open : R.drawable.mcp_expand_closed);
        ((TextView) row.findViewById(R.id.mcp_title_switch_title)).setText(item.title);
        SwitchCompat sw = row.findViewById(R.id.mcp_title_switch_switch);
        // A value of 0 means the item has no consent bit: the switch is made INVISIBLE, keeping
        // its space so the title does not shift, and is not bound.
        sw.setVisibility((item.value == 0) ? View.INVISIBLE : View.VISIBLE);
        if (item.value != 0) {
          bindSwitchState(sw, item.value);
        }
        break;
      case 5: // subview with examples and vendors links
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_subview_with_link, null);
          TextView examples = row.findViewById(R.id.mcp_subview_with_link_examples);
          ConsentRepository.getInstance();
          bindLinkText(examples, R.string.mcp_ads_page_examples);
          TextView vendors = row.findViewById(R.id.mcp_subview_with_link_vendors);
          vendors.setOnClickListener(new ClickHandler((ClickListener) actionHandler, /*code=*/3));
          applyTypefaceTo(row, subviewLinkIds);
        } else {
          row = cachedView;
        }
        applyBackground(row, item, groupPosition);
        ((TextView) row.findViewById(R.id.mcp_subview_with_link_text)).setText(item.text);
        // The examples link shows only when the item has examples; item.examples must be non-null.
        setTagAndVisible(row.findViewById(R.id.mcp_subview_with_link_examples), item,
            item.examples.length != 0);
        TextView vendors = row.findViewById(R.id.mcp_subview_with_link_vendors);
        // The vendor count text is formatted only when the item has both a vendor id and counts;
        // ENGLISH locale keeps the digits ASCII.
        if (item.vendorsId != 0 && item.vendorCounts != null) {
          ConsentRepository.getInstance();
          vendors.setText(String.format(Locale.ENGLISH,
              row.getResources().getString(R.string.mcp_ads_page_vendors_cnt),
              item.vendorCounts.consentCount));
        }
        // The vendors link is tagged with the vendor id and hidden when that id is 0.
        setTagAndVisible(vendors, item.vendorsId, item.vendorsId != 0);
        break;
      case 8: // link to another page
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_link_to_page, null);
          applyTypefaceTo(row, linkToIds);
          // Rows linking to another page report code 2 on click.
          row.setOnClickListener(new ClickHandler((ClickListener) actionHandler, /*code=*/2));
        } else {
          row = cachedView;
        }
        row.setBackgroundResource(
            nightMode ? R.drawable.mcp_white_container_night : R.drawable.mcp_white_container);
        ((TextView) row.findViewById(R.id.mcp_link_to_title)).setText(item.title);
        break;
      // Both switches report code 3, and the examples and vendors texts report code 3 through
      // bindLinkText.
      case 6: // stack with consent and legitimate interest switches
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_stack_subview, null);
          applyTypefaceTo(row, stackIds);
          SwitchCompat c = row.findViewById(R.id.mcp_stack_consent);
          c.setOnCheckedChangeListener(new CheckChangeListener(3, actionHandler));
          SwitchCompat i = row.findViewById(R.id.mcp_stack_interest);
          i.setOnCheckedChangeListener(new CheckChangeListener(3, actionHandler));
          ConsentRepository.getInstance();
          TextView examples = row.findViewById(R.id.mcp_stack_examples);
          bindLinkText(examples, R.string.mcp_ads_page_examples);
          bindLinkText((TextView) row.findViewById(R.id.mcp_stack_vendors),
              R.string.mcp_ads_page_vendors);
          TextView legLink = row.findViewById(R.id.mcp_stack_interest_title);
          LinkClickMovement movement = linkMovement;
          if (movement != null) {
            legLink.setLinksClickable(true);
            legLink.setMovementMethod(movement);
          }
        } else {
          row = cachedView;
        }
        row.setBackgroundResource(
            nightMode ? R.drawable.mcp_white_container_night : R.drawable.mcp_white_container);
        ((TextView) row.findViewById(R.id.mcp_stack_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.mcp_stack_text)).setText(item.text);

        TextView consentTitle = row.findViewById(R.id.mcp_stack_consent_title);
        // purposeBitmask here holds the consent vendor count that is formatted into the consent
        // title; vendorCounts must be non-null for type 6 items.
        purposeBitmask = item.vendorCounts.consentCount;
        ConsentRepository.getInstance();
        if (consentTitle != null) {
          String consentTemplate =
              consentTitle.getResources().getString(R.string.mcp_purposes_consent);
          consentTitle.setText(String.format(Locale.ENGLISH, consentTemplate, purposeBitmask));
        }

        // Both switches are rebound on each call; the interest switch is bound even when it is
        // hidden below.
        bindSwitchState(row.findViewById(R.id.mcp_stack_consent), item.value);
        bindSwitchState(row.findViewById(R.id.mcp_stack_interest), item.interestValue);

        setTagAndVisible((TextView) row.findViewById(R.id.mcp_stack_examples), item, true);
        setTagAndVisible((TextView) row.findViewById(R.id.mcp_stack_vendors), item.vendorsId, true);
        // An interestValue of 0 means there is no legitimate-interest bit, so its title and switch
        // are removed with GONE.
        if (item.interestValue == 0) {
          row.findViewById(R.id.mcp_stack_interest_title).setVisibility(View.GONE);
          row.findViewById(R.id.mcp_stack_interest).setVisibility(View.GONE);
        } else {
          row.findViewById(R.id.mcp_stack_interest_title).setVisibility(View.VISIBLE);
          row.findViewById(R.id.mcp_stack_interest).setVisibility(View.VISIBLE);

          TextView interestTitle = row.findViewById(R.id.mcp_stack_interest_title);
          Resources res = row.getResources();
          int legintention = item.vendorCounts.legitimateInterestCount;
          Object[] args = {legintention};
          // Builds the formatted interest title followed by a space and a "(?)" link; enableLinks
          // is called after setText so the link span is active on the text view.
          ssb = new SpannableStringBuilder();
          ConsentRepository.getInstance();
          String tpl = res.getString(R.string.mcp_purposes_legitimate_interest);
          ssb.append(String.format(Locale.ENGLISH, tpl, args));
          ssb.append(" ");
          TextSpanUtils.appendLink(ssb, "(?)", "https://consent.example/mcp_legitimate_interest",
              null, false);
          interestTitle.setText(ssb);
          TextSpanUtils.enableLinks(interestTitle);
        }
        break;
      case 7: // master title with switch
        // At inflation the page layout receives the master switch and link, so it holds the views
        // of the row that was inflated most recently.
        PageLayoutHolder csi = pageLayout;
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_master_title_with_switch, null);
          applyTypefaceTo(row, masterIds);
          TextView linkMaster = row.findViewById(R.id.mcp_master_title_link);
          SwitchCompat master = row.findViewById(R.id.mcp_master_switch);
          // The master link reports code 0 and the master switch reports code 3.
          linkMaster.setOnClickListener(new ClickHandler((ClickListener) actionHandler, /*code=*/0));
          master.setOnCheckedChangeListener(new CheckChangeListener(3, actionHandler));
          if (csi != null) {
            PurposesPageLayout ppl = (PurposesPageLayout) csi;
            ppl.masterSwitch = master;
            ppl.masterLink = linkMaster;
          }
        } else {
          row = cachedView;
        }
        row.setBackgroundResource(
            nightMode ? R.drawable.mcp_white_container_night : R.drawable.mcp_white_container);
        SwitchCompat master = row.findViewById(R.id.mcp_master_switch);
        bindSwitchState(master, item.value);
        TextView titleMaster = row.findViewById(R.id.mcp_master_title);
        TextView linkMaster = row.findViewById(R.id.mcp_master_title_link);
        // In consent mode 3, with item text exactly "ONLY", the link replaces the title and the
        // switch becomes INVISIBLE. The page layout is told on each such bind. item.text must be
        // non-null.
        if (FontHolder.consentMode == 3 && item.text.equals("ONLY")) {
          titleMaster.setVisibility(View.GONE);
          linkMaster.setVisibility(View.VISIBLE);
          master.setVisibility(View.INVISIBLE);
          if (csi != null) {
            ((PurposesPageLayout) csi).onMasterLinkShown();
          }
        } else {
          titleMaster.setVisibility(View.VISIBLE);
          linkMaster.setVisibility(View.GONE);
          master.setVisibility(View.VISIBLE);
          titleMaster.setText(item.title);
        }
        break;
      case 10: // vertical gap
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_ui_gap, null);
        } else {
          row = cachedView;
        }
        View gap = row.findViewById(R.id.mcp_gap);
        // The gap height is item.value dp converted to pixels and truncated: 16 at density 3.0
        // gives 48.
        gap.getLayoutParams().height = (int) (item.value * density);
        break;
      case 9: // partner details
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_partner_details, null);
          ConsentRepository.getInstance();
          TextView leg = row.findViewById(R.id.mcp_partners_leg_title);
          leg.setText(R.string.mcp_partner_leg_interest);
          // The retention button reports code 3; the claim and policy buttons report code 2.
          bindButton(row.findViewById(R.id.mcp_partner_details_retention),
              R.string.mcp_partner_view_retention,
              new ClickHandler((ClickListener) actionHandler, /*code=*/3));
          bindButton(row.findViewById(R.id.mcp_partner_details_claim),
              R.string.mcp_partner_view_leg_claim,
              new ClickHandler((ClickListener) actionHandler, /*code=*/2));
          bindButton(row.findViewById(R.id.mcp_partner_details_link),
              R.string.mcp_partner_view_policy,
              new ClickHandler((ClickListener) actionHandler, /*code=*/2));
          SwitchCompat legSwitch = row.findViewById(R.id.mcp_partners_leg_switch);
          legSwitch.setOnCheckedChangeListener(new CheckChangeListener(3, actionHandler));
          TextView publishers = row.findViewById(R.id.mcp_partners_data);
          LinkClickMovement movement = linkMovement;
          if (movement != null) {
            publishers.setLinksClickable(true);
            publishers.setMovementMethod(movement);
          }
          applyTypefaceTo(row, partnerIds);
        } else {
          row = cachedView;
        }
        ConsentRepository.getInstance();
        Resources res = row.getResources();
        applyBackground(row, item, groupPosition);
        // Builds the special-feature, consent-purpose and feature lists from the partner's masks,
        // each with its own header; whichever list comes back null is hidden.
        SpannableStringBuilder spurp = TextSpanUtils.buildPurposeList(
            res.getString(R.string.mcp_partner_special_header), item.partner.specialFeaturesMask,
            specialFeatures);
        setTextOrHide(row, R.id.mcp_partners_spurp, spurp);
        SpannableStringBuilder purp = TextSpanUtils.buildPurposeList(
            res.getString(R.string.mcp_partner_consent_header), item.partner.purposesMask,
            purposes);
        setTextOrHide(row, R.id.mcp_partners_purp, purp);
        SpannableStringBuilder feat = TextSpanUtils.buildPurposeList(
            res.getString(R.string.mcp_partner_features_header),
            item.partner.featuresMask, features);
        setTextOrHide(row, R.id.mcp_partners_feat, feat);

        int mask = item.partner.dataCategoriesMask;
        // purposeBitmask now holds the partner id, which is formatted into the learn-more link
        // below.
        purposeBitmask = item.partner.id;

        // Bit i of the mask selects dataCategories[i], names joined by " | ". For example, mask
        // 0b101 gives "header: name0 | name2" followed by the learn-more link. Bits at or beyond
        // dataCategories.length are ignored, and a mask of 0 hides the view.
        if (mask != 0) {
          SpannableStringBuilder data = new SpannableStringBuilder();
          String title = res.getString(R.string.mcp_partner_data_header);
          data.append(title);
          // The bold span is set before ": " is appended, so it covers only the header.
          data.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, data.length(),
              Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          data.append(": ");
          boolean first = true;
          for (int i = 0; i < dataCategories.length; i++) {
            if ((mask & (1 << i)) == 0) {
              continue;
            }
            if (!first) {
              data.append(" | ");
            }
            first = false;
            data.append((String) dataCategories[i].name);
          }
          data.append("  ");
          // The learn-more link span runs from this offset to the end of the text.
          int qIdx0 = data.length();
          data.append(res.getString(R.string.mcp_cover_learn_more));
          String hrefHorAd = String.format(Locale.ENGLISH, "https://consent.example/mcp/%d",
              purposeBitmask);
          URLSpanWithoutUnderline hsi = new URLSpanWithoutUnderline(hrefHorAd);
          data.setSpan(hsi, qIdx0, data.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          ssb = data;
        } else {
          ssb = null;
        }
        setTextOrHide(row, R.id.mcp_partners_data, ssb);
        // All four views in legIds follow the legitimate-interest mask: GONE when it is 0, VISIBLE
        // otherwise.
        int legVisibility = (item.partner.legIntPurposesMask == 0) ? View.GONE : View.VISIBLE;
        for (int i = 0; i < 4; ++i) {
          row.findViewById(legIds[i]).setVisibility(legVisibility);
        }
        // The pre-list text is the header followed by the partner name in «» and the explanation;
        // the purpose list from the mask goes into its own view.
        if (item.partner.legIntPurposesMask != 0) {
          ssb = new SpannableStringBuilder();
          float relSize = 1.1f;
          TextSpanUtils.appendHeader(ssb, res.getString(R.string.mcp_partner_leg_int_header),
              relSize);
          ssb.append('«');
          ssb.append(item.partner.name);
          ssb.append('»');
          ssb.append(' ');
          ssb.append(res.getString(R.string.mcp_partner_leg_int_text));
          setTextOrHide(row, R.id.mcp_partners_preleg, ssb);
          // purposeBitmask is reused to hold the legitimate-interest mask passed to
          // appendPurposeList.
          purposeBitmask = item.partner.legIntPurposesMask;
          TextSpanUtils.appendPurposeList(ssb = new SpannableStringBuilder(), purposeBitmask,
              purposes);
          setTextOrHide(row, R.id.mcp_partners_leg_list, ssb);
          // The leg switch is bound only when the mask is non-zero; otherwise it stays GONE with
          // its previous state.
          bindSwitchState(row.findViewById(R.id.mcp_partners_leg_switch), item.value);
        }
        // Buttons carry their target values as tags; the claim and policy buttons are hidden when
        // their URL is empty, so both strings must be non-null.
        row.findViewById(R.id.mcp_partner_details_retention).setTag(item.partner.retention);
        AppCompatButton claim = row.findViewById(R.id.mcp_partner_details_claim);
        claim.setTag(item.partner.legIntClaimUrl);
        claim.setVisibility(item.partner.legIntClaimUrl.isEmpty() ? View.GONE : View.VISIBLE);
        AppCompatButton link = row.findViewById(R.id.mcp_partner_details_link);
        link.setTag(item.partner.policyUrl);
        link.setVisibility(item.partner.policyUrl.isEmpty() ? View.GONE : View.VISIBLE);
        break;
      case 11: // partner details with only the policy link
        // Reuses the partner-details layout with everything but the policy button hidden once at
        // inflation; the button reports code 2.
        if (cachedView == null) {
          row = inflater.inflate(R.layout.mcp_partner_details, null);
          AppCompatButton button = row.findViewById(R.id.mcp_partner_details_link);
          ConsentRepository.getInstance();
          bindButton(button, R.string.mcp_partner_view_policy,
              new ClickHandler((ClickListener) actionHandler, /*code=*/2));
          applyTypefaceTo(row, partnerIds);
          for (int id : partnerHiddenIds) {
            row.findViewById(id).setVisibility(View.GONE);
          }
        } else {
          row = cachedView;
        }
        applyBackground(row, item, groupPosition);
        // The tag comes from the item's own policyUrl, not from a partner object.
        row.findViewById(R.id.mcp_partner_details_link).setTag(item.policyUrl);
        break;
      // Types without a case produce no row.
      default:
        row = null;
    }
    return row;
  }
}
