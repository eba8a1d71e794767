// Stand-in for the Flutter engine's PlatformViewsController: b counts a finished frame.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public int frames;

    public static void b(PlatformViewsController controller) {
        controller.frames++;
    }
}
