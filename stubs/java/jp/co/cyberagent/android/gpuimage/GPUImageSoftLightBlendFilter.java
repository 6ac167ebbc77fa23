// Stand-in for the GPU image library's soft light blend filter (BlendMode.SOFT_LIGHT).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageSoftLightBlendFilter extends BlendModeFilter {

    public GPUImageSoftLightBlendFilter() {
        super(BlendMode.SOFT_LIGHT);
    }
}
