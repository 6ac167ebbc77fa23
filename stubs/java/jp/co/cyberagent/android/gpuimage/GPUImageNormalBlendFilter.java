// Stand-in for the GPU image library's normal blend filter (BlendMode.SRC_OVER).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageNormalBlendFilter extends BlendModeFilter {

    public GPUImageNormalBlendFilter() {
        super(BlendMode.SRC_OVER);
    }
}
