// Stand-in for the GPU image library's multiply blend filter (BlendMode.MULTIPLY).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageMultiplyBlendFilter extends BlendModeFilter {

    public GPUImageMultiplyBlendFilter() {
        super(BlendMode.MULTIPLY);
    }
}
