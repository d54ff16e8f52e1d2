/*
 * Drives the installed app from the host's side in a fixed order. It first sets up decoders and
 * providers. It then runs a chain of activities, where each call to follow polls one activity and
 * returns the intent for the next one. The screen and view methods flatten the window and dialog
 * view trees into one comparable string per poll. Progress is judged by whether that string
 * changes over wall-clock time, while Robolectric's main looper is stepped by hand alongside it.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start (run by {@link Start}, not by surefire): creates the manifest's
 * content providers and gives the media codec list decoders, as a device has them, launches the
 * app's launcher activity the way Android does, then each activity it starts, and prints each screen
 * as a user sees it (the activity, its visible texts, list items and dialogs) whenever it changes. An
 * activity is left when it starts another; the run ends when a screen stays unchanged for SETTLE.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class AppRun {
    /**
     * Measured from the last change of the printed screen, not from the activity's start: a screen
     * last changed at 10 s is left just after 14 s.
     */
    private static final Duration SETTLE = Duration.ofSeconds(4);
    /**
     * Caps one activity's polling, so a screen that never stops changing is still left after 90
     * seconds.
     */
    private static final Duration LIMIT = Duration.ofSeconds(90);
    /**
     * Bounds the chain, so activities that keep starting one another end the run after eight
     * launches.
     */
    private static final int MAX_ACTIVITIES = 8;

    @Test
    public void run() throws Exception {
        // Runs before any provider or activity is created, so the codec list already holds the
        // decoders when they are first queried.
        installDecoders();
        Context context = RuntimeEnvironment.getApplication();
        // Android creates them as the process starts (Firebase starts from one); Robolectric only on request
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // The providers array is null when the manifest declares none.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // create(provider) hands over the manifest's entry (authority and so on); a provider
            // class that cannot be loaded fails the run.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        ActivityController<? extends Activity> previous = null;
        for (int i = 0; i < MAX_ACTIVITIES && intent != null; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // The earlier activity is paused and stopped only after its successor is set up, and
            // it is never destroyed.
            if (previous != null) {
                previous.pause().stop();
            }
            previous = controller;
            // The loop ends when this returns null, because the screen settled, hit LIMIT or
            // started something outside the app.
            intent = follow(controller.get());
        }
    }

    /**
     * Robolectric has no media decoders: this gives its codec list one for each format of the stub's
     * streams (H.264 video, AAC audio), which hands its input on as output, as a device's would decode.
     */
    public static void installDecoders() {
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            String name = "stub.decoder." + mime;
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                    .newBuilder().setMediaFormat(format);
            // Only the video decoder gets a profile level and colour format; the AAC one has
            // neither.
            if (mime.startsWith("video/")) {
                CodecProfileLevel baseline = new CodecProfileLevel();
                baseline.profile = CodecProfileLevel.AVCProfileBaseline;
                baseline.level = CodecProfileLevel.AVCLevel31;
                capabilities.setProfileLevels(new CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
            // 64 KiB input and output buffers, and the lambda copies each input buffer to the
            // output unchanged.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        }
    }

    /** Shows the activity's screens until it starts another activity (returned) or settles (null). */
    private static Intent follow(Activity activity) throws InterruptedException {
        // Starting from null makes the first screen always print.
        String shown = null;
        Instant changed = Instant.now();
        Instant end = changed.plus(LIMIT);
        while (Instant.now().isBefore(end)) {
            String screen = screen(activity);
            if (!screen.equals(shown)) {
                System.out.print(screen);
                shown = screen;
                changed = Instant.now();
            }
            // getNextStartedActivity takes the intent off the shadow's queue, so each start is
            // seen once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("app: " + activity.getClass().getSimpleName() + " starts " + next
                        + (next.getExtras() == null ? "" : " with " + String.join(", ", next.getExtras().keySet())));
                // An intent with no component, or one naming another package, ends the chain with
                // null.
                boolean ours = next.getComponent() != null
                        && next.getComponent().getPackageName().equals(activity.getPackageName());
                return ours ? next : null;
            }
            if (Duration.between(changed, Instant.now()).compareTo(SETTLE) > 0) {
                return null;
            }
            // idleFor advances the paused main looper by 100 ms and runs what falls due. The real
            // sleep lets background threads and the Instant-based SETTLE and LIMIT clocks move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return null;
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("\n=== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        view(activity.getWindow().getDecorView(), out, "  ");
        // Shown dialogs include ones since dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("  --- dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                view(dialog.getWindow().getDecorView(), out, "    ");
            }
        }
        // The most recent toast's text is taken, whenever it was shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void view(View v, StringBuilder out, String indent) {
        // Skips the whole subtree of an invisible or gone view.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The count comes from the adapter, but only laid-out children print, so "12 items" may be
        // followed by fewer item entries.
        if (v instanceof RecyclerView || v instanceof AdapterView) {
            ViewGroup list = (ViewGroup) v;
            int count = v instanceof RecyclerView
                    ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : (((AdapterView<?>) v).getAdapter() == null ? 0 : ((AdapterView<?>) v).getAdapter().getCount());
            out.append(indent).append("list").append(name(v)).append(" (").append(count).append(" items):\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder item = new StringBuilder();
                // Each item goes to its own builder so its lines follow its "- item N" header,
                // indented four more.
                view(list.getChildAt(i), item, indent + "    ");
                out.append(indent).append("  - item ").append(i + 1).append('\n').append(item);
            }
            // Returning here keeps the list's children from being walked a second time below.
            return;
        }
        if (v instanceof WebView) {
            out.append(indent).append("web page").append(name(v)).append(": ").append(((WebView) v).getUrl()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(v.getClass().getSimpleName()).append(name(v)).append(": \"")
                    .append(((TextView) v).getText()).append("\"\n");
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            out.append(indent).append("image").append(name(v))
                    .append(v.getContentDescription() == null ? "" : ": " + v.getContentDescription()).append('\n');
        }
        // Children keep the parent's indent, so only lists and dialogs nest the output.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                view(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }

    /** " " and the view's id name, or "" without one (or with one set in code, such as a chip's). */
    private static String name(View v) {
        try {
            // Resource ids carry a package in the top byte, for example 0x7f0a0123 >>> 24 is 0x7f.
            // Ids set in code have 0 there. A lookup that fails throws
            // Resources.NotFoundException, a RuntimeException.
            return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? "" : " " + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
