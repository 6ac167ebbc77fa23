/*
 * Holds the measurements of one detected face and lets them travel between Android components as a
 * Parcelable. CREATOR builds an instance from a Parcel through the Parcel constructor, which calls
 * readFromParcel. writeToParcel produces the same layout, starting with a version number.
 */
package mobi.cylerix.flagface.data.face;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceVO implements Parcelable {

	/**
	 * Written first to every parcel; readFromParcel loads the fields only when the leading int
	 * equals this.
	 */
	private static final int VERSION = 1;

	private float mConfidence;
	private float mEyesDistance;
	private PointF mMidPoint;
	private float mPoseX;
	private float mPoseY;
	private float mPoseZ;
	private RectF mFaceRect;

	/**
	 * A null source leaves every field at its default: zero floats and a null point and rectangle.
	 */
	public FaceVO(Parcel source) {
		if (source != null) {
			readFromParcel(source);
		}
	}

	public FaceVO(float confidence, float eyesDistance, PointF midPoint, float poseX, float poseY, float poseZ, RectF faceRect) {
		mConfidence = confidence;
		mEyesDistance = eyesDistance;
		mMidPoint = midPoint;
		mPoseX = poseX;
		mPoseY = poseY;
		mPoseZ = poseZ;
		mFaceRect = faceRect;
	}

	public float getConfidence() {
		return mConfidence;
	}

	public float getEyesDistance() {
		return mEyesDistance;
	}

	public PointF getMidPoint() {
		return mMidPoint;
	}

	public float getPoseX() {
		return mPoseX;
	}

	public float getPoseY() {
		return mPoseY;
	}

	public float getPoseZ() {
		return mPoseZ;
	}

	public RectF getFaceRect() {
		return mFaceRect;
	}

	@Override
	public String toString() {
		return "[ FaceVO confidence: " + mConfidence + ", eyesDistance: " + mEyesDistance + ", midPoint: " + mMidPoint + ", poseX: " + mPoseX + ", poseY: " + mPoseY + ", poseZ: " + mPoseZ + ", faceRect: " + mFaceRect + "]";
	}

	// parcelable

	private void readFromParcel(Parcel source) {
		// Reads must follow the exact order of writeToParcel. On a version mismatch all fields
		// keep their defaults.
		if (source.readInt() == VERSION) {
			mConfidence = source.readFloat();
			mEyesDistance = source.readFloat();
			mMidPoint = source.readParcelable(PointF.class.getClassLoader());
			mPoseX = source.readFloat();
			mPoseY = source.readFloat();
			mPoseZ = source.readFloat();
			mFaceRect = source.readParcelable(RectF.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(VERSION);
		dest.writeFloat(mConfidence);
		dest.writeFloat(mEyesDistance);
		// The point and rectangle are written as nested parcelables, so readFromParcel reads them
		// back with their class loaders.
		dest.writeParcelable(mMidPoint, flags);
		dest.writeFloat(mPoseX);
		dest.writeFloat(mPoseY);
		dest.writeFloat(mPoseZ);
		dest.writeParcelable(mFaceRect, flags);
	}

	public static final Parcelable.Creator<FaceVO> CREATOR = new Parcelable.Creator<FaceVO>() {

		@Override
		public FaceVO createFromParcel(Parcel source) {
			return new FaceVO(source);
		}

		@Override
		public FaceVO[] newArray(int size) {
			return new FaceVO[size];
		}
	};

}
