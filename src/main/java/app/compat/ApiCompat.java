/*
 * Static wrappers that make calls to newer Android APIs on behalf of callers: ImageDecoder
 * allocator and memory settings, the window's display cutout mode, the music stream's minimum
 * volume, and PrecomputedText parameter builders. Each method takes the framework object from the
 * caller and keeps no state, so the calls can come in any order.
 */
package app.compat;

import android.graphics.ImageDecoder;
import android.media.AudioManager;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

/**
 * Helper que centraliza chamadas a APIs de versões mais recentes do Android.
 */
public abstract class ApiCompat {

    public static void checkImageSource(Object imageSource) {
        // The cast is the whole check: an object of any other type throws ClassCastException here.
        ImageDecoder.Source source = (ImageDecoder.Source) imageSource;
    }

    public static void setSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void setHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    public static void setLowRamMemoryPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(0);
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

    public static int getMinMusicVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static PrecomputedText.Params.Builder createTextParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildTextParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
