// Stand-in for the GPU image library's hard light blend filter (BlendMode.HARD_LIGHT).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageHardLightBlendFilter extends BlendModeFilter {

    public GPUImageHardLightBlendFilter() {
        super(BlendMode.HARD_LIGHT);
    }
}
