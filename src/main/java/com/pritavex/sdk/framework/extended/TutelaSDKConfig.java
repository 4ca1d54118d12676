/*
 * Holds an immutable set of start-up settings: a referrer string, four run-mode flags, and the
 * fields for a notification (icon, bitmap, title, ticker, text and launch intent). Instances come
 * only from builder(). Each ConfigBuilder field starts at a default, the fluent setters overwrite
 * those fields, and build() copies them into the private constructor. Exactly one run-mode flag is
 * true in any built config: the builder starts with only backgroundService set, and initMode
 * clears all four flags before setting one.
 */
package com.pritavex.sdk.framework.extended;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class TutelaSDKConfig {

    /**
     * Callers pick a run mode with this enum; ConfigBuilder.initMode turns the choice into the
     * four boolean fields.
     */
    public static enum TutelaSDKInitMode {
        BACKGROUND, FOREGROUND, BACKGROUND_SERVICE, FOREGROUND_SERVICE
    }

    // Will be set to "thecrowd" by default.
    private static final String DEFAULT_REFERRER = "thecrowd";
    /**
     * Set by the builder without a check, so it is null if referrer(null) was called.
     */
    private final String referrer;

    /**
     * Of this flag and the next three, exactly one is true in any built instance.
     */
    private final boolean foreground;

    private final boolean background;

    private final boolean foregroundService;

    private final boolean backgroundService;


    // SDKConfiguration NotificationConfig


    private final int smallIcon;

    /**
     * This field and the other notification fields after smallIcon stay null unless their builder
     * setter was called.
     */
    private final Bitmap largeBitmap;

    private final CharSequence title;

    private final CharSequence ticker;

    private final CharSequence text;

    private final PendingIntent launchIntent;


    /**
     * Each call returns a new builder holding the defaults, so settings from an earlier builder
     * never carry over.
     */
    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }


    /**
     * Arguments are positional and several neighbours share a type (four booleans, three
     * CharSequences), so a change in order here or in build() still compiles but silently swaps
     * values.
     */
    private TutelaSDKConfig(String referrer, boolean foreground, boolean background, boolean foregroundService, boolean backgroundService, int smallIcon,
                            Bitmap largeBitmap, CharSequence title, CharSequence ticker, CharSequence text, PendingIntent launchIntent) {
        this.referrer = referrer;
        this.foreground = foreground;
        this.background = background;
        this.foregroundService = foregroundService;
        this.backgroundService = backgroundService;
        this.smallIcon = smallIcon;
        this.largeBitmap = largeBitmap;
        this.title = title;
        this.ticker = ticker;
        this.text = text;
        this.launchIntent = launchIntent;
    }

    public String getReferrer() {
        return referrer;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public boolean isBackgroundService() {
        return backgroundService;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Bitmap getLargeBitmap() {
        return largeBitmap;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getTicker() {
        return ticker;
    }

    public CharSequence getText() {
        return text;
    }

    public PendingIntent getLaunchIntent() {
        return launchIntent;
    }


    /**
     * The builder is mutable and can be reused; each build() call takes a snapshot of its current
     * fields.
     */
    public static class ConfigBuilder {

        private String nestedReferrer = DEFAULT_REFERRER;
        private boolean nestedForeground = false;
        private boolean nestedBackground = false;
        private boolean nestedForegroundService = false;
        /**
         * With no initMode call, the config runs as a background service.
         */
        private boolean nestedBackgroundService = true;
        /**
         * Stays -1 unless smallIcon is called.
         */
        private int nestedSmallIcon = -1;
        private Bitmap nestedLargeBitmap = null;
        private CharSequence nestedTitle = null;
        private CharSequence nestedTicker = null;
        private CharSequence nestedText = null;
        private PendingIntent nestedLaunchIntent = null;


        public ConfigBuilder referrer(String referrer) {
            this.nestedReferrer = referrer;
            return this;
        }

        /**
         * All four flags are cleared first so that earlier calls leave nothing behind; for
         * example, initMode(BACKGROUND) then initMode(FOREGROUND) leaves only the foreground flag
         * true.
         */
        public ConfigBuilder initMode(TutelaSDKInitMode initMode) {
            nestedForeground = false;
            nestedBackground = false;
            nestedForegroundService = false;
            nestedBackgroundService = false;
            // A switch on a null enum throws NullPointerException, so null is mapped to the
            // default mode first.
            if (initMode == null) {
                initMode = TutelaSDKInitMode.BACKGROUND_SERVICE;
            }
            switch (initMode) {
                case BACKGROUND:
                    nestedBackground = true;
                    break;
                case FOREGROUND:
                    nestedForeground = true;
                    break;
                case FOREGROUND_SERVICE:
                    nestedForegroundService = true;
                    break;
                // Also reached by BACKGROUND_SERVICE itself, which has no case of its own.
                default:
                    nestedBackgroundService = true;
            }
            return this;
        }

        public ConfigBuilder smallIcon(int smallIcon) {
            this.nestedSmallIcon = smallIcon;
            return this;
        }

        public ConfigBuilder largeBitmap(Bitmap largeBitmap) {
            this.nestedLargeBitmap = largeBitmap;
            return this;
        }

        public ConfigBuilder title(CharSequence title) {
            this.nestedTitle = title;
            return this;
        }

        public ConfigBuilder ticker(CharSequence ticker) {
            this.nestedTicker = ticker;
            return this;
        }

        public ConfigBuilder text(CharSequence text) {
            this.nestedText = text;
            return this;
        }

        public ConfigBuilder launchIntent(PendingIntent launchIntent) {
            this.nestedLaunchIntent = launchIntent;
            return this;
        }


        public TutelaSDKConfig build() {
            return new TutelaSDKConfig(nestedReferrer, nestedForeground, nestedBackground, nestedForegroundService, nestedBackgroundService, nestedSmallIcon, nestedLargeBitmap,
                    nestedTitle, nestedTicker, nestedText, nestedLaunchIntent);
        }
    }

}
