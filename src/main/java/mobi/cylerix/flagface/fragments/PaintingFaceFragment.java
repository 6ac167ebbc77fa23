/*
 * Shows a photo scaled to screen width, finds a face on it or lets the user place one by hand, and
 * paints the chosen team's masks over it through a PaintFaceView. Input arrives through
 * newInstance arguments read in onCreate, and onViewCreated restores it from saved state under the
 * same keys. onViewCreated then builds the views and either starts a DetectFaceTask or paints
 * straight away from the face geometry it was given. The face rectangle, eye points and rotation
 * are shared by the detection listener, the PaintTuneSizeView listener and the tune-tool accept
 * path. mFace and mHasPaintedFace together decide whether type changes, Next, tone, size and erase
 * act or fall back to manual placement.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.data.face.FaceVO;
import mobi.cylerix.flagface.data.mask.MaskVO;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.model.MaskModel;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.tasks.AbstractTask;
import mobi.cylerix.flagface.tasks.DetectFaceTask;
import mobi.cylerix.flagface.utils.DialogUtils;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.views.CustomView;
import mobi.cylerix.flagface.views.PaintFaceView;
import mobi.cylerix.flagface.views.PaintTuneSizeView;
import mobi.cylerix.flagface.views.PaintingFaceFragmentView;
import mobi.cylerix.flagface.widget.CircleButton;

public class PaintingFaceFragment extends CustomFragment {

    private static final String TAG = PaintingFaceFragment.class.getSimpleName();

    /**
     * These keys name both the newInstance arguments and the saved-state entries, so onCreate and
     * onViewCreated read them the same way.
     */
    private static final String ARG_YOUR_TEAM = "your_team";
    private static final String ARG_BITMAP = "bitmap";
    private static final String ARG_RECT = "rect";
    private static final String ARG_FACE = "face";
    private static final String ARG_EYE_L = "eye_l";
    private static final String ARG_EYE_R = "eye_r";
    private static final String ARG_HAS_PAINTED_FACE = "has_painted_face";
    private static final String ARG_FACE_ROTATION = "rotation";

    /**
     * mViewBitmap is the screen-wide copy shown in mImageView; this fragment recycles it whenever
     * createViewBitmap replaces it and in release. mDestinationBitmap is the painted result taken
     * from PaintFaceView and returned by getBitmap.
     */
    ImageView mImageView;
    Bitmap mViewBitmap;
    Bitmap mDestinationBitmap;

    PaintFaceView mPaintFaceView;

    FaceVO mFace;

    private String mYourTeam;
    private String mPaintType;
    private String mBlendingType;

    private String[] mPaintTypes;
    private String[] mBlendingTypes;
    private int mPaintTypesLength;

    private int mBlendingTypeIndex = 0;
    private int mPaintingTypeIndex = 0;

    private CircleButton[] mPaintingTypesButtons;

    // tune size
    private PaintTuneSizeView mPaintTuneSizeView;

    /**
     * Source-to-view size ratios and the screen position of the centred image, set once in
     * onViewCreated. Example: a 1000 px wide source shown 720 px wide gives mScaleX of about
     * 1.389.
     */
    private float mScaleX, mScaleY;
    private int mOffsetX, mOffsetY;

    /**
     * setDefaultTuneToolSize builds this face geometry from the screen size times mScaleX and
     * mScaleY, and the tune and detection paths overwrite it. It is handed to PaintFaceView on
     * each full paint.
     */
    private RectF mFaceRect;
    private PointF mEyeL;
    private PointF mEyeR;
    private float mFaceRotation;

    // tune erase
    private float mSizeRadiusErase = 20;

    private MaskVO[] mMasks;

    private PaintingFaceFragmentView mView;

    /**
     * Set once a full paint has been requested. It lets a session without a detected face pass the
     * face guards after the user places the face by hand.
     */
    private boolean mHasPaintedFace = false;

    private DetectFaceTask mDetectFaceTask;

    private ProgressDialog mProgressDialog;

    private Bitmap mSourceBitmap;

    private ViewGroup mPaintFaceContainer;
    private View mRootView;

    /**
     * Keeps mFaceRotation in step while the user drags the size handles and forwards the six
     * handle points to PaintFaceView for a live update.
     */
    private PaintTuneSizeView.Listener mPaintTuneSizeViewListener = new PaintTuneSizeView.Listener() {

        @Override
        public void onUpdateSize(PointF fl, PointF fr, PointF tl, PointF tr, PointF bl, PointF br, float rotation) {
            mFaceRotation = rotation;
            mPaintFaceView.updatePaintFaceSize(fl, fr, tl, tr, bl, br, rotation);
        }
    };

    private PaintFaceView.Listener mPaintFaceViewListener = new PaintFaceView.Listener() {

        @Override
        public void onDrawStarted() {
            showProgressDialog();
        }

        @Override
        public void onDrawComplete() {
            hideProgressDialog();

            // The result is taken from PaintFaceView and passed through createViewBitmap, which
            // gives mImageView its own copy. Recycling the previous view bitmap therefore never
            // touches the painted bitmap.
            mDestinationBitmap = mPaintFaceView.getDestinationBitmap();

            mViewBitmap = createViewBitmap(mDestinationBitmap);
            mImageView.setImageBitmap(mViewBitmap);
        }
    };

    /**
     * Packs every input into the arguments Bundle; a null team falls back to Settings in onCreate
     * and onViewCreated.
     */
    public static PaintingFaceFragment newInstance(String yourTeam, Bitmap bitmap,
                                                   RectF faceRectangle,
                                                   FaceVO face, PointF eyeL, PointF eyeR ,
                                                   boolean hasPaintedFace, float faceRotation) {

        PaintingFaceFragment fragment = new PaintingFaceFragment();
        Bundle args = new Bundle();

        args.putString(ARG_YOUR_TEAM, yourTeam);
        args.putParcelable(ARG_BITMAP, bitmap);
        args.putParcelable(ARG_RECT, faceRectangle);
        args.putParcelable(ARG_FACE, face);
        args.putParcelable(ARG_EYE_L, eyeL);
        args.putParcelable(ARG_EYE_R, eyeR);
        args.putBoolean(ARG_HAS_PAINTED_FACE, hasPaintedFace);
        args.putFloat(ARG_FACE_ROTATION, faceRotation);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments fill the fields first; onViewCreated may overwrite them again from saved
        // state.
        if (getArguments() != null) {
            mYourTeam = getArguments().getString(ARG_YOUR_TEAM);
            mSourceBitmap = getArguments().getParcelable(ARG_BITMAP);
            mFaceRect = getArguments().getParcelable(ARG_RECT);
            mFace = getArguments().getParcelable(ARG_FACE);
            mEyeL = getArguments().getParcelable(ARG_EYE_L);
            mEyeR = getArguments().getParcelable(ARG_EYE_R);
            mHasPaintedFace = getArguments().getBoolean(ARG_HAS_PAINTED_FACE);
            mFaceRotation = getArguments().getFloat(ARG_FACE_ROTATION);
        }

        if (mYourTeam == null) {
            mYourTeam = Settings.getYourTeam();
        }

        // The window is opaque only when the photo is at least screen-wide and at least 80% of the
        // screen height. Example: on a 720x1280 screen a 1080x1000 photo gives ratio 0.78, so the
        // coloured window is used instead; a missing bitmap also gets the coloured window.
        if (mSourceBitmap != null) {
            int width = mSourceBitmap.getWidth();
            int height = mSourceBitmap.getHeight();
            float ratio = (float) height / getScreenHeight();

            if (width < getScreenWidth() || ratio < 0.8f) {
                setWindowColor();
            } else {
                setWindowOpaque();
            }
        } else {
            setWindowColor();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current geometry, not the original arguments, so a recreated fragment repaints
        // where the user last tuned rather than re-running detection.
        outState.putString(ARG_YOUR_TEAM, mYourTeam);
        outState.putParcelable(ARG_BITMAP, mSourceBitmap);
        outState.putParcelable(ARG_RECT, mFaceRect);
        outState.putParcelable(ARG_FACE, mFace);
        outState.putParcelable(ARG_EYE_L, mEyeL);
        outState.putParcelable(ARG_EYE_R, mEyeR);
        outState.putBoolean(ARG_HAS_PAINTED_FACE, mHasPaintedFace);
        outState.putFloat(ARG_FACE_ROTATION, mFaceRotation);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_painting_face, container, false);

        mRootView = view;

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the task, the custom views, the view bitmap and the dialog once the fragment is
        // gone.
        release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state, when present, replaces the values read from arguments in onCreate.
        if (savedInstanceState != null) {
            mYourTeam = savedInstanceState.getString(ARG_YOUR_TEAM);
            mSourceBitmap = savedInstanceState.getParcelable(ARG_BITMAP);
            mFaceRect = savedInstanceState.getParcelable(ARG_RECT);
            mFace = savedInstanceState.getParcelable(ARG_FACE);
            mEyeL = savedInstanceState.getParcelable(ARG_EYE_L);
            mEyeR = savedInstanceState.getParcelable(ARG_EYE_R);
            mHasPaintedFace = savedInstanceState.getBoolean(ARG_HAS_PAINTED_FACE);
            mFaceRotation = savedInstanceState.getFloat(ARG_FACE_ROTATION);
        }

        if (mYourTeam == null) {
            mYourTeam = Settings.getYourTeam();
        }

        // A null paint-type list leaves zero buttons and an empty mPaintType. getBlendingTypes is
        // expected to return at least one entry, since index 0 is read without a check.
        mPaintTypes = ModelFacade.getMaskModel().getPaintTypes(mYourTeam);
        mBlendingTypes = ModelFacade.getMaskModel().getBlendingTypes();

        if (mPaintTypes == null) {
            mPaintTypesLength = 0;
            mPaintType = "";
        } else {
            mPaintTypesLength = mPaintTypes.length;
            mPaintType = mPaintTypes[mPaintingTypeIndex];
        }

        mBlendingType = mBlendingTypes[mBlendingTypeIndex];

        mPaintFaceContainer = (ViewGroup) mRootView.findViewById(R.id.paint_face_container);
        mImageView = (ImageView) mRootView.findViewById(R.id.face);

        // mView manages which tune panels are visible; the later onClick, onBackPressed and tune
        // handlers query it for the current mode.
        mView = new PaintingFaceFragmentView(mRootView, getScreenWidth(), getScreenHeight());

        mRootView.findViewById(R.id.button_back).setOnClickListener(this);
        mRootView.findViewById(R.id.button_next).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune).setOnClickListener(this);
        mRootView.findViewById(R.id.button_teams).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune_tone).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune_size).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune_erase).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune_tool_accept).setOnClickListener(this);
        mRootView.findViewById(R.id.button_tune_tool_cancel).setOnClickListener(this);

        SeekBar seekBar = (SeekBar) mRootView.findViewById(R.id.tune_tool_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress to a 0..1 fraction; for example progress 25 of max 100 gives
                // 0.25 and an erase radius of 15.
                float max = seekBar.getMax();
                float percent = progress / max;
                onUpdateTuneToolValue(percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing ...
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing ...
            }
        });

        LinearLayout paint_types_container = (LinearLayout) mRootView.findViewById(R.id.paint_types_container);
        createPaintingTypesView(paint_types_container);

        // Without a usable source bitmap, none of the image, tune or paint views are created, and
        // only a toast is shown.
        if (hasValidSourceBitmap()) {
            mViewBitmap = createViewBitmap(mSourceBitmap);
            mImageView.setImageBitmap(mViewBitmap);

            // measure(0, 0) uses an unspecified spec, so the measured size is the bitmap's own
            // size. Halving the leftover space centres it: a 720x1080 bitmap on a 720x1280 screen
            // lands at x 0 and y 100.
            mImageView.measure(0, 0);
            mImageView.setX((getScreenWidth() - mImageView.getMeasuredWidth()) >> 1);
            mImageView.setY((getScreenHeight() - mImageView.getMeasuredHeight()) >> 1);

            // These ratios must be computed after createViewBitmap, since they divide by the view
            // bitmap's size.
            mScaleX = (float) mSourceBitmap.getWidth() / (float) mViewBitmap.getWidth();
            mScaleY = (float) mSourceBitmap.getHeight() / (float) mViewBitmap.getHeight();

            mOffsetX = (int) mImageView.getX();
            mOffsetY = (int) mImageView.getY();

            ViewGroup tune_size_container = (ViewGroup) mRootView.findViewById(R.id.paint_tune_size_container);

            // The tune view receives the scale and offsets along with the screen size so it can
            // relate the on-screen image to source-bitmap coordinates.
            mPaintTuneSizeView = new PaintTuneSizeView(getContext(), getScreenWidth(), getScreenHeight(),
                    mPaintTuneSizeViewListener, mScaleX, mScaleY, mOffsetX, mOffsetY);

            tune_size_container.addView(mPaintTuneSizeView);

            mPaintFaceView = new PaintFaceView(getActivity().getApplicationContext(),
                    getScreenWidth(), getScreenHeight(), mPaintFaceViewListener);
            mPaintFaceContainer.addView(mPaintFaceView);

            // Detection runs only when neither a face nor earlier painted geometry came in.
            // Otherwise the passed or restored rectangle, eyes and rotation are painted directly.
            if (!hasFaceDetected() && !mHasPaintedFace) {
                detectFace(mSourceBitmap);
            } else {
                onPaintFace();
            }
        } else {
            DialogUtils.showToast(getActivity().getApplicationContext(),
                    getString(R.string.generic_error_message));
        }

        this.setRetainInstance(false);
    }

    private boolean hasValidSourceBitmap() {
        return mSourceBitmap != null && !mSourceBitmap.isRecycled();
    }

    /**
     * Recycles the previous view bitmap before scaling a new one, so callers must hand the result
     * to mImageView straight away. The result is always a screen-wide copy of its own, so that
     * recycle never reaches the source or the painted bitmap, and keeps the aspect ratio.
     * For example, a 1000x1500 source on a 720 px wide screen gives ratio 0.667 and a 720x1080
     * view bitmap.
     */
    Bitmap createViewBitmap(Bitmap bitmap) {

        if (mViewBitmap != null) {
            mViewBitmap.recycle();
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / height;
        width = getScreenWidth();
        height = (int) (width / ratio);

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // An immutable bitmap already of that size comes back as itself.
        bitmap = scaled != bitmap ? scaled : bitmap.copy(bitmap.getConfig(), false);

        mViewBitmap = bitmap;

        return bitmap;
    }

    /**
     * Button ids are set to their index, 0 to length-1. These ids fall through to onClick's
     * default branch and are used there as the paint-type index.
     */
    private void createPaintingTypesView(ViewGroup paint_types_container) {

        mPaintingTypesButtons = new CircleButton[mPaintTypesLength];

        for (int i = 0; i < mPaintTypesLength; i++) {
            String number = String.valueOf(i + 1);
            CircleButton button = getCircleButton(number);
            button.setId(i);
            button.setOnClickListener(this);
            paint_types_container.addView(button);
            mPaintingTypesButtons[i] = button;

            // With a single paint type, no button is ever marked selected;
            // onButtonPaintingTypeChanged follows the same rule.
            if (i == mPaintingTypeIndex) {
                if (mPaintTypesLength > 1) {
                    button.setSelected(true);
                }
            }
        }
    }

    /**
     * Places a default face box for manual tuning, in source pixels, and opens the size tool.
     * Example: 720x1280 screen, scale 1.389: w 500, h 700, x 250, y (1778-700)*0.3 = 323, eyeSize
     * 125.
     */
    void setDefaultTuneToolSize() {
        if (!hasValidSourceBitmap()) {
            DialogUtils.showToast(getContext(), getString(R.string.generic_error_message));
            return;
        }

        int w = (int) (getScreenWidth() * mScaleX * 0.5f);
        int h = (int) (w * 1.4f);

        float width = getScreenWidth() * mScaleX;

        int x = (int) (width - w) >> 1;
        int y = (int) ((getScreenHeight() * mScaleY - h) * 0.3f);

        int eyeSize = (int) (w * 0.25f);

        // Continuing the example: eye_offset_y is (int)(350 + 323 - 87.5) = 585. The left eye
        // starts at x 293.75 and the right at 541.25. The integer shifts eyeSize/2 = 62 and
        // eyeSize/4 = 31 then give eyes at (355.75, 616) and (603.25, 616).
        int eye_offset_y = (int) (h / 2 + y - eyeSize * 0.7f);

        mEyeL = new PointF(x + eyeSize * 0.35f, eye_offset_y);
        mEyeR = new PointF(x + w - eyeSize * 1.67f, eye_offset_y);

        mEyeL.x += eyeSize / 2;
        mEyeL.y += eyeSize / 4;

        mEyeR.x += eyeSize / 2;
        mEyeR.y += eyeSize / 4;

        // mFace stays untouched here, so after accepting this box, painting proceeds with the face
        // left as it was and relies on mHasPaintedFace.
        mFaceRect = new RectF(x, y, x + w, y + h);

        mView.enableTuneSizeView();
        mPaintTuneSizeView.activate(mFaceRect, mEyeL, mEyeR, mFaceRotation);
    }

    private AbstractTask.onTaskListener mDetectFaceTaskListener = new AbstractTask.onTaskListener<FaceVO[]>() {

        @Override
        public void onStart() {
            showProgressDialog();
        }

        @Override
        public void onComplete(FaceVO[] faces) {
            // Zero faces, several faces, a null entry or a low-confidence face all fall back to
            // manual placement plus a toast; only one confident face paints directly.
            int length = faces.length;

            if (length == 0) {
                setDefaultTuneToolSize();
                showNoFaceDetectedError();
            } else if (length > 1) {
                setDefaultTuneToolSize();
                showTooManyFacesDetectedError();
            } else {
                mFace = faces[0];

                if (mFace == null) {
                    setDefaultTuneToolSize();
                    showNoFaceDetectedError();
                } else if (mFace.getConfidence() < FaceDetector.Face.CONFIDENCE_THRESHOLD) {
                    setDefaultTuneToolSize();
                    showNoFaceDetectedError();
                } else {
                    // On success the progress dialog from onStart is left open; showProgressDialog
                    // does nothing while one exists, and the paint listener's onDrawComplete
                    // dismisses it.
                    onPaintFace();
                }
            }
        }

        @Override
        public void onException(Exception e) {
            hideProgressDialog();
            DialogUtils.showToast(getActivity().getApplicationContext(), getString(R.string.generic_error_message));
        }
    };

    /**
     * Any earlier task is released before a new one replaces it, so only the latest detection
     * reports to the listener.
     */
    private void detectFace(Bitmap bitmap) {
        if (mDetectFaceTask != null) {
            mDetectFaceTask.release();
        }

        mDetectFaceTask = new DetectFaceTask(bitmap);
        mDetectFaceTask.setOnTaskListener(mDetectFaceTaskListener);
        mDetectFaceTask.execute();
    }

    /**
     * Full paint with the current geometry; the paint type must exist for the team, or an error
     * toast is shown. A successful check marks the face as painted.
     */
    void onPaintFace() {
        if (ModelFacade.getMaskModel().hasPaintType(mYourTeam, mPaintType)) {
            mMasks = ModelFacade.getMaskModel().getEffect(mYourTeam, mPaintType, mBlendingType);
            mHasPaintedFace = true;
            paintFace(mSourceBitmap, mFace, mMasks, mFaceRect, mEyeL, mEyeR, mFaceRotation);
        } else {
            showNoPaintTypeError();
        }
    }

    /**
     * Only the masks change here, for tone switches, reusing the geometry already in
     * PaintFaceView.
     */
    private void onRepaintFace() {
        if (!hasFaceDetected() && !mHasPaintedFace) {
            showNoFaceDetectedError();
        } else if (ModelFacade.getMaskModel().hasPaintType(mYourTeam, mPaintType)) {
            mMasks = ModelFacade.getMaskModel().getEffect(mYourTeam, mPaintType, mBlendingType);
            repaintFace(mMasks);
        } else {
            showNoPaintTypeError();
        }
    }

    private void paintFace(Bitmap bitmap, FaceVO face, MaskVO[] masks,
                           RectF faceRect, PointF eyeL, PointF eyeR, float rotation) {

        // The chick flag is true only when the team has the current type and it is one of the two
        // chick paint types.
        boolean isChicks = ModelFacade.getMaskModel().hasPaintType(mYourTeam, mPaintType) &&
                (mPaintType.equals(MaskModel.PAINT_TYPE_CHICKS_1) || mPaintType.equals(MaskModel.PAINT_TYPE_CHICKS_2));

        mPaintFaceView.paintFace(bitmap, face, masks, isChicks, faceRect, eyeL, eyeR, rotation);
    }

    private void repaintFace(MaskVO[] masks) {
        mPaintFaceView.repaintFace(masks);
    }

    /**
     * Each error helper dismisses the progress dialog before toasting, so a failed step never
     * leaves the non-cancelable dialog up.
     */
    void showTooManyFacesDetectedError() {
        hideProgressDialog();
        final Context context = getActivity();
        final Resources resources = getResources();
        String message = resources.getString(R.string.error_too_many_faces_detected);
        DialogUtils.showToast(context, message);
    }

    void showNoFaceDetectedError() {
        hideProgressDialog();
        final Context context = getActivity();
        final Resources resources = getResources();
        String message = resources.getString(R.string.error_no_face_detected);
        DialogUtils.showToast(context, message);
    }

    private void showNoPaintTypeError() {
        hideProgressDialog();
        final Context context = getActivity();
        final Resources resources = getResources();
        String message = resources.getString(R.string.error_no_paint_type_for_team);
        DialogUtils.showToast(context, message);
    }

    @Override
    public void onClick(View view) {
        // mIsClickable, set false when navigation starts and true again in onAnimationEndImpl,
        // stops repeated taps during that time.
        if (mIsClickable) {

            switch (view.getId()) {

                case R.id.button_next:
                    onButtonNext();
                    break;

                case R.id.button_back:
                    onButtonBackClick();
                    break;

                case R.id.button_tune:
                    onButtonTuneClick();
                    break;

                case R.id.button_teams:
                    onButtonTeamsClick();
                    break;

                case R.id.button_tune_tone:
                    onButtonTuneToneClick();
                    break;

                case R.id.button_tune_size:
                    onButtonTuneSizeClick();
                    break;

                case R.id.button_tune_erase:
                    onButtonTuneEraseClick();
                    break;

                case R.id.button_tune_tool_cancel:
                    onButtonTuneToolCancelClick();
                    break;

                case R.id.button_tune_tool_accept:
                    onButtonTuneToolAcceptClick();
                    break;

                default:
                    // Paint-type buttons have no layout id; their index ids reach this branch.
                    onButtonPaintingTypeChanged(view.getId());
                    break;
            }
        }
    }

    void onUpdateTuneToolValue(float percent) {
        if (mView.isTuneToolEraseEnabled()) {
            // Only the erase tool uses the seek bar: percent 0..1 maps to a radius of 10..30.
            mSizeRadiusErase = 10 + 20 * percent;
        }
    }

    private void onButtonPaintingTypeChanged(int id) {
        // With no face and no painted geometry, a type tap opens manual placement instead of
        // switching types.
        if (!hasFaceDetected() && !mHasPaintedFace) {
            setDefaultTuneToolSize();
        } else {
            // The previous button is read before the index changes so its highlight can be
            // cleared.
            CircleButton previousButton = mPaintingTypesButtons[mPaintingTypeIndex];
            if (mPaintTypesLength > 1) {
                previousButton.setSelected(false);
            }
            mPaintingTypeIndex = id;
            CircleButton nextButton = mPaintingTypesButtons[mPaintingTypeIndex];
            if (mPaintTypesLength > 1) {
                nextButton.setSelected(true);
            }
            String paintType = mPaintTypes[mPaintingTypeIndex];
            // Repainting is skipped when the same type is tapped again; a new type triggers a full
            // paint rather than a mask-only repaint.
            if (!mPaintType.equals(paintType)) {
                mPaintType = paintType;
                onPaintFace();
            }
        }
    }

    private void onButtonNext() {
        if (!hasFaceDetected() && !mHasPaintedFace) {
            setDefaultTuneToolSize();
        } else {
            // Clicks stay blocked until the hide animation ends and onAnimationEndImpl navigates.
            mIsClickable = false;
            mNavigateToAction = NavigationEvent.ACTION_PAINTING_FACE_DONE;

            mView.hide(new CustomView.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    onAnimationEndImpl();
                }
            });
        }
    }

    private void onButtonBackClick() {
        // Back first closes an open tune tool or panel; only when nothing was open does it go to
        // the main menu, without the hide animation.
        if (!onBackPressed()) {
            mIsClickable = false;
            mNavigateToAction = NavigationEvent.ACTION_MAIN_MENU;
            onAnimationEndImpl();
        }
    }

    private void onButtonTeamsClick() {
        mIsClickable = false;
        mNavigateToAction = NavigationEvent.ACTION_YOUR_TEAM;
        onAnimationEndImpl();
    }

    private void onButtonTuneClick() {
        mView.enableTuneView();
    }

    private void onButtonTuneToneClick() {
        if (!hasFaceDetected() && !mHasPaintedFace) {
            setDefaultTuneToolSize();
        } else {
            // Cycles the blending type with wraparound; with three types the index goes 0, 1, 2,
            // 0.
            mBlendingTypeIndex++;
            if (mBlendingTypeIndex >= mBlendingTypes.length) {
                mBlendingTypeIndex = 0;
            }
            mBlendingType = mBlendingTypes[mBlendingTypeIndex];
            onRepaintFace();
        }
    }

    private void onButtonTuneToolAcceptClick() {
        // In size mode the tuned geometry becomes the fragment's own. The integer destination Rect
        // is widened to a RectF for the paint call.
        if (mView.isTuneToolSizeEnabled()) {
            mEyeL = mPaintTuneSizeView.getEyeL();
            mEyeR = mPaintTuneSizeView.getEyeR();
            mFaceRotation = mPaintTuneSizeView.getFaceRotation();

            Rect destination = mPaintTuneSizeView.getDestinationRect();
            mFaceRect = new RectF(destination.left, destination.top, destination.right, destination.bottom);

            // The first accept after manual placement does the initial full paint and closes the
            // whole tune panel. Later accepts only commit the size view's change and close the
            // tool.
            if (!mHasPaintedFace) {
                mView.disableTuneView();
                onPaintFace();
            } else {
                mView.disableTuneToolView();
                mPaintTuneSizeView.accept();
            }

            mPaintFaceView.resetPathErase();
            mHasPaintedFace = true;
        } else {
            // The erase is kept: its undo copy goes.
            mPaintFaceView.resetPathErase();
            mView.disableTuneToolView();
        }

        // Clearing the listener ends erase touch handling after either tool closes.
        mPaintFaceView.setOnTouchListener(null);
    }

    private void onButtonTuneToolCancelClick() {
        // Cancel undoes the erase strokes made since the tool opened, or reverts the size handles,
        // depending on which tool is on.
        if (mView.isTuneToolEraseEnabled()) {
            mPaintFaceView.deletePathErase();
        }

        if (mView.isTuneToolSizeEnabled()) {
            mPaintTuneSizeView.cancel();
        }
        mView.disableTuneToolView();

        mPaintFaceView.setOnTouchListener(null);
    }

    private void onButtonTuneSizeClick() {
        if (!hasFaceDetected() && !mHasPaintedFace) {
            setDefaultTuneToolSize();
        } else {
            // The size tool starts from the geometry PaintFaceView currently holds, not from the
            // fragment's fields.
            mView.enableTuneSizeView();
            mPaintTuneSizeView.activate(mPaintFaceView.getFlagRect(), mPaintFaceView.getEyeL(),
                    mPaintFaceView.getEyeR(), mPaintFaceView.getFaceRotation());
        }
    }

    private void onButtonTuneEraseClick() {
        if (!hasFaceDetected() && !mHasPaintedFace) {
            setDefaultTuneToolSize();
        } else {
            mView.enableTuneEraseView();
            // Touches reach the erase handler only while this listener is set; accept and cancel
            // both remove it.
            mPaintFaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTuneEraseTouch(view, motionEvent);
                }
            });
            mPaintFaceView.startPathErase();
        }
    }

    boolean onTuneEraseTouch(View view, MotionEvent event) {
        // Returning true consumes the down event, so the rest of the gesture also arrives here.
        mPaintFaceView.erase(view, event, mSizeRadiusErase);
        return true;
    }

    void onAnimationEndImpl() {
        // Re-enables clicks before navigating, using the action stored by the button that started
        // it.
        mIsClickable = true;
        navigateTo(mNavigateToAction);
    }

    void showProgressDialog() {
        // Only one non-cancelable dialog exists at a time; later calls while it is showing do
        // nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setTitle(getString(R.string.please_wait_dialog_title));
            mProgressDialog.setMessage(getString(R.string.painting_face_dialog_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    void hideProgressDialog() {
        if (mProgressDialog != null) {
            // Dismissal can fail once the window is gone, so the error is only logged, and the
            // field is still cleared so the next show creates a fresh dialog.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    private void release() {
        if (mDetectFaceTask != null) {
            mDetectFaceTask.release();
        }

        if (mPaintFaceView != null) {
            mPaintFaceView.release();
        }

        if (mPaintTuneSizeView != null) {
            mPaintTuneSizeView.release();
        }

        // Only the view bitmap is recycled here; the source and destination bitmaps are left
        // alone.
        if (mViewBitmap != null) {
            mViewBitmap.recycle();
        }

        // mView is nulled so onBackPressed returns false after destruction.
        if (mView != null) {
            mView.release();
            mView = null;
        }

        hideProgressDialog();
    }

    private CircleButton getCircleButton(String number) {

        Context context = getActivity().getApplicationContext();

        CircleButton button = new CircleButton(context);

        button.setStroke(3);

        button.setTextSize(14);
        button.setTypeface(FontUtils.createMontserratRegularTypeface(context));
        button.setTextColor(Color.WHITE);

        button.setText(number);

        // The button image is the drawable resource whose name equals the team string.
        int resId = getResources().getIdentifier(mYourTeam, "drawable", getActivity().getPackageName());
        button.setImageResource(resId);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = button.toDP(12);
        params.rightMargin = button.toDP(12);
        button.setLayoutParams(params);

        return button;
    }

    public Bitmap getBitmap() {
        return mDestinationBitmap;
    }

    public boolean onBackPressed() {
        // Returns true when back was used to close a tool or the tune panel, telling the caller
        // not to navigate.
        if (mView != null && mView.isTuneModeEnabled()) {
            if (mView.isTuneToolEnabled()) {
                onButtonTuneToolCancelClick();
            } else {
                mView.disableTuneView();
            }

            return true;
        } else {
            return false;
        }
    }

    public FaceVO getDetectedFace() {
        return mFace;
    }

    /**
     * True even for a face that failed the confidence check, because mFace keeps it.
     */
    public boolean hasFaceDetected() {
        return mFace != null;
    }

    public RectF getFaceRectangle() {
        return mFaceRect;
    }

    public PointF getFaceEyeL() {
        return mEyeL;
    }

    public PointF getFaceEyeR() {
        return mEyeR;
    }

    public boolean hasPaintedFace() {
        return mHasPaintedFace;
    }

    public float getFaceRotation() {
        return mFaceRotation;
    }
}
