package obsanex.com.and_rgzv;

/**
 * Holds a settable reference to one LoadRegionActivity.
 */
class LoadRegionActivity$14 {
    LoadRegionActivity activity;
}
