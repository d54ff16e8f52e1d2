// Stand-in for a Google Cast receiver device on the network (no cast device can be had here): a media route provider, as the cast framework publishes a found device, with one route by the given name that runs whichever receiver application a discovery asks for; selecting it connects. The host puts it on the network with MediaRouter.addProvider (a test does).
package stubcast;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

public final class StubCastDevice extends MediaRouteProvider {
    private static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST/";

    private final String name;
    private final String routeId;
    private boolean connected;

    public StubCastDevice(Context context, String name) {
        super(context);
        this.name = name;
        this.routeId = "stubcast:" + name;
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        publish();
    }

    @Override
    public RouteController onCreateRouteController(String routeDescriptorId) {
        if (!routeId.equals(routeDescriptorId)) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                connected = true;
                publish();
            }

            @Override
            public void onUnselect() {
                connected = false;
                publish();
            }
        };
    }

    // The route offers the cast category of each receiver application the current discovery asks for.
    private void publish() {
        IntentFilter receivers = new IntentFilter();
        MediaRouteDiscoveryRequest request = getDiscoveryRequest();
        if (request != null) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith(CAST_CATEGORY_PREFIX)) {
                    receivers.addCategory(category);
                }
            }
        }
        MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
        if (receivers.countCategories() > 0 || connected) {
            descriptor.addRoute(new MediaRouteDescriptor.Builder(routeId, name)
                    .addControlFilter(receivers)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .setEnabled(true)
                    .setConnectionState(connected
                            ? MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED
                            : MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                    .build());
        }
        setDescriptor(descriptor.build());
    }
}
