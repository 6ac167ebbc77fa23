// Stand-in for the GPU image library's colour blend filter (BlendMode.COLOR).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.BlendMode;

public class GPUImageColorBlendFilter extends BlendModeFilter {

    public GPUImageColorBlendFilter() {
        super(BlendMode.COLOR);
    }
}
