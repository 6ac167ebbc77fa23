// Stand-in for the GPU image library's overlay blend filter (BlendMode.OVERLAY).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageOverlayBlendFilter extends BlendModeFilter {

    public GPUImageOverlayBlendFilter() {
        super(BlendMode.OVERLAY);
    }
}
