/*
 * Holds named int values as public static final fields, with values ascending from 2131361792 to
 * 2131361822 and jumps between some entries. Five fields are blank finals set in the static block
 * instead of by constant initializers.
 */
package app.resources.ids;

public final class IntegerIds {

    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;

    public static final int cancel_button_image_alpha = 2131361797;
    public static final int config_tooltipAnimTime = 2131361799;
    /**
     * These five are not constant variables, so other classes read them at runtime instead of
     * inlining them, and they cannot be switch case labels.
     */
    public static final int mr_cast_volume_slider_layout_animation_duration_ms;
    public static final int mr_controller_volume_group_list_animation_duration_ms;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms;
    public static final int mr_update_routes_delay_ms;
    public static final int status_bar_notification_info_maxnum = 2131361822;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        mr_cast_volume_slider_layout_animation_duration_ms = 2131361806;
        mr_controller_volume_group_list_animation_duration_ms = 2131361807;
        mr_controller_volume_group_list_fade_in_duration_ms = 2131361808;
        mr_controller_volume_group_list_fade_out_duration_ms = 2131361809;
        mr_update_routes_delay_ms = 2131361810;
    }
}
