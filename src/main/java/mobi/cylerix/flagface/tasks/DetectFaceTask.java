/*
 * Runs Android's FaceDetector on an RGB_565 copy of the source bitmap and returns one FaceVO per
 * detected face. Each FaceVO holds the confidence, the eye distance, the midpoint, three pose
 * angles and a square centred on the midpoint.
 */
package mobi.cylerix.flagface.tasks;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import mobi.cylerix.flagface.data.face.FaceVO;

public class DetectFaceTask extends AbstractTask<Void, Void, FaceVO[]> {

	private static final String TAG = DetectFaceTask.class.getSimpleName();

	private static final int MAX_FACES = 1;

	private Bitmap mSourceBitmap;

	public DetectFaceTask(Bitmap sourceBitmap) {
		mSourceBitmap = sourceBitmap;
	}

	@Override
	protected FaceVO[] onBackground() {
		// FaceDetector works on RGB_565 bitmaps only
		Bitmap rgb565Bitmap = mSourceBitmap.copy(Bitmap.Config.RGB_565, true);
		// Drops the source reference once the copy exists, so the task does not keep it alive.
		mSourceBitmap = null;
		// The array length is fixed at MAX_FACES, and unfilled slots stay null, so with no face
		// found the caller gets a single null entry.
		FaceVO[] facesVOs = new FaceVO[MAX_FACES];
		FaceDetector fd = new FaceDetector(rgb565Bitmap.getWidth(), rgb565Bitmap.getHeight(), MAX_FACES);
		FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
		int facesFound = fd.findFaces(rgb565Bitmap, faces);
		int iterator = 0;
		for (int i = 0; i < facesFound; i++) {
			FaceDetector.Face face = faces[i];
			if (face != null) {
				PointF pt = new PointF();
				face.getMidPoint(pt);
				RectF faceRect = new RectF();
				// The square's side equals the eye distance: a midpoint of (100,120) with
				// eyesDistance 40 gives left 80, right 120, top 100 and bottom 140.
				faceRect.left = pt.x - (face.eyesDistance() / 2F);
				faceRect.right = pt.x + (face.eyesDistance() / 2F);
				faceRect.top = pt.y - (face.eyesDistance() / 2F);
				faceRect.bottom = pt.y + (face.eyesDistance() / 2F);
				facesVOs[iterator] = new FaceVO(face.confidence(), face.eyesDistance(), pt, face.pose(FaceDetector.Face.EULER_X),
					face.pose(FaceDetector.Face.EULER_Y), face.pose(FaceDetector.Face.EULER_Z), faceRect);
				// A separate index keeps the results packed even if some detector slots were null.
				iterator++;
			}
		}
		if (rgb565Bitmap != null) {
			rgb565Bitmap.recycle();
		}
		return facesVOs;
	}

}
