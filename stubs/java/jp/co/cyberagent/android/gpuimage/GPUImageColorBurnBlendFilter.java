// Stand-in for the GPU image library's colour burn blend filter (BlendMode.COLOR_BURN).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageColorBurnBlendFilter extends BlendModeFilter {

    public GPUImageColorBurnBlendFilter() {
        super(BlendMode.COLOR_BURN);
    }
}
