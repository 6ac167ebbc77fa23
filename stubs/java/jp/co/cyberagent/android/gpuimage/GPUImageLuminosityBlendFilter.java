// Stand-in for the GPU image library's luminosity blend filter (BlendMode.LUMINOSITY).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageLuminosityBlendFilter extends BlendModeFilter {

    public GPUImageLuminosityBlendFilter() {
        super(BlendMode.LUMINOSITY);
    }
}
