/*
 * Hosts the app's main flow in one child container, swapping in a camera screen, a face-painting
 * screen, a share screen and a team picker as broadcast navigation and team-selection events
 * arrive. Between screens it keeps the shared photo state itself: the source photo, the painted
 * result, the detected face with its rectangle, eye points and rotation, the chosen skin and both
 * teams. It reads that state from the outgoing child and passes it into the next one. Gallery
 * photos are decoded off the main thread into a bitmap sized for the screen, and static helpers
 * shrink images read from files, byte arrays or content URIs. A background inbox check drives a
 * "new" badge, and at start the fragment asks for camera and storage permissions, showing a
 * persistent snackbar when they are refused.
 */
package mobi.cylerix.flagface.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.cylerix.flagface.Application;
import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.activities.InboxActivity;
import mobi.cylerix.flagface.data.face.FaceVO;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.events.YourTeamEvent;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.tasks.AbstractTask;
import mobi.cylerix.flagface.tasks.DetectNewInboxTask;
import mobi.cylerix.flagface.tasks.LoadBitmapFromUriTask;
import mobi.cylerix.flagface.utils.DialogUtils;
import mobi.cylerix.flagface.utils.StorageUtils;
import mobi.cylerix.flagface.views.MainFragmentView;

/**
 * The lifecycle order matters: receivers are registered in onAttach and removed in onDetach, while
 * tasks, the view helper and the progress dialog are dropped in onDestroyView. The instance is
 * retained across configuration changes, so its fields outlive a rotation.
 */
public class MainFragment extends CustomFragment {
    private static final String TAG = "MainFragment";

    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult acts on
     * either picking code, so the picking codes must stay distinct from the settings code.
     */
    private static final int ACTION_PICK_REQUEST_CODE = 1;
    private static final int ACTION_OPEN_DOCUMENT_REQUEST_CODE = 2;
    private static final int PERMISSIONS_REQUEST_CODE = 3;
    private static final int REQUEST_CODE_OPEN_SETTINGS = 6;


    /**
     * The single container that every child screen is put into; getCurrentFragment reads its
     * occupant to decide how events and back presses are handled.
     */
    private final int CONTAINER_ID = R.id.container;

    private View mRootView;

    String mYourTeam;
    private String mOpponentTeam;

    private ProgressDialog mProgressDialog;

    /**
     * Static, so the inbox result is shared by every instance and survives this fragment being
     * recreated; createCameraFragment reads the flag to show or hide the badge.
     */
    static boolean sIsInboxVisible = false;
    static String sInboxLastModified = null;
    /**
     * Only one inbox check is kept; checkInboxTask releases the previous one before starting
     * another.
     */
    DetectNewInboxTask mDetectNewInboxTask;

    /**
     * One snackbar is reused for every refused permission, so a later message replaces an earlier
     * one instead of stacking.
     */
    private Snackbar mPermissionSnackbar;


    /**
     * The arguments stay empty; the starting team comes from Settings in onCreate.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
        super();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both actions go to the same receiver, which tells them apart by intent action; these
        // registrations pair with the single unregister in onDetach.
        BroadcastManager.registerReceiver(mReceiver,
                new IntentFilter(NavigationEvent.EVENT_NAVIGATE));
        BroadcastManager.registerReceiver(mReceiver,
                new IntentFilter(YourTeamEvent.EVENT_SELECT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Falls back to the saved team setting only when no team is held yet.
        if (mYourTeam == null) {
            mYourTeam = Settings.getYourTeam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the team and face fields written by onSaveInstanceState. The bitmaps are not in
        // the bundle, so when the instance was not retained they stay null, and
        // createPaintingFaceFragment and createShareFragment then show the generic error toast
        // instead of opening their screens.
        if (savedInstanceState != null) {
            mYourTeam = savedInstanceState.getString("mYourTeam");
            mOpponentTeam = savedInstanceState.getString("mOpponentTeam");
            mHasPaintedFace = savedInstanceState.getBoolean("mHasPaintedFace");
            mSelectedSkin = savedInstanceState.getInt("mSelectedSkin");
            mDetectedFace = savedInstanceState.getParcelable("mDetectedFace");
            mFaceRectangle = savedInstanceState.getParcelable("mFaceRectangle");
            mFaceEyeL = savedInstanceState.getParcelable("mFaceEyeL");
            mFaceEyeR = savedInstanceState.getParcelable("mFaceEyeR");
            mFaceRotation = savedInstanceState.getFloat("mFaceRotation", 0);
        }

        // ======================================================================
        // Panel Top
        // ======================================================================
        mRootView.findViewById(R.id.button_new_top).setOnClickListener(this);

        // ======================================================================

        mView = new MainFragmentView(mRootView, getScreenWidth(), getScreenHeight());
        // A screen restored after a rotation stays; only a new view starts on the camera.
        if (getCurrentFragment() == null) {
            onCreateMainMenu();
        }

        // getRetainInstance is still false on the first pass through this method and becomes true
        // just below, so the inbox check runs once per instance rather than on every view rebuild
        // after a rotation.
        if (!getRetainInstance()) {
            checkInboxTask();
        }
        // Keeps this instance, with its bitmaps, tasks and face fields, across configuration
        // changes; only the view is torn down in onDestroyView and rebuilt here.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Permissions are asked for once the host activity exists, because the checks use
        // getActivity and the snackbar needs this fragment's view.
        requestAllPermissions();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep these keys in step with the restore in onViewCreated. The bitmaps stay in the
        // retained fields only, as they would outgrow the saved state's limit.
        outState.putString("mYourTeam", mYourTeam);
        outState.putString("mOpponentTeam", mOpponentTeam);
        outState.putBoolean("mHasPaintedFace", mHasPaintedFace);
        outState.putInt("mSelectedSkin", mSelectedSkin);
        outState.putParcelable("mDetectedFace", mDetectedFace);
        outState.putParcelable("mFaceRectangle", mFaceRectangle);
        outState.putParcelable("mFaceEyeL", mFaceEyeL);
        outState.putParcelable("mFaceEyeR", mFaceEyeR);
        outState.putFloat("mFaceRotation", mFaceRotation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every view teardown, including rotations of the retained instance, so tasks
        // started for the old view are released along with the view helper and any open progress
        // dialog.
        release();
    }

    private void release() {
        // Each member is nulled after release, so a second call, or the check in onActivityResult,
        // finds nothing left to release.
        if (mView != null) {
            mView.release();
            mView = null;
        }

        if (mLoadBitmapFromUriTask != null) {
            mLoadBitmapFromUriTask.release();
            mLoadBitmapFromUriTask = null;
        }
        if (mDetectNewInboxTask != null) {
            mDetectNewInboxTask.release();
            mDetectNewInboxTask = null;
        }

        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Matches the two registrations in onAttach; after this, broadcasts no longer reach the
        // fragment.
        BroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.button_new_top:
                onButtonNewClick();
                break;

            default:
                break;
        }
    }

    // ======================================================================
    // Buttons
    // ======================================================================
    private void onButtonNewClick() {
        // Saving the last-modified value from the inbox check marks the current inbox as seen, and
        // clearing the static flag keeps the badge hidden on the next camera screen.
        Settings.setInboxLastModified(sInboxLastModified);
        sIsInboxVisible = false;
        mView.hideInboxNew();
        // startInboxActivity also finishes the host activity, so this is the last step of the
        // handler.
        startInboxActivity();
    }

    // ======================================================================
    // Methods
    // ======================================================================
    private void addFragment(int containerID, Fragment fragment, boolean addToBackStack) {
        // Does nothing when the host is gone or this fragment is leaving. Events from the receiver
        // and task callbacks can arrive in that window, and a transaction then would target a dead
        // fragment manager.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        FragmentManager fragmentManager = this.getChildFragmentManager();
        // Runs earlier commits first, so findFragmentById sees a screen added by a still-pending
        // transaction instead of an empty container.
        fragmentManager.executePendingTransactions();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Three cases: an empty container gets an add unless the fragment is already added, a
        // different occupant is replaced, and the same instance leaves the transaction empty.
        Fragment f = fragmentManager.findFragmentById(containerID);
        if (f == null) {
            if (!fragment.isAdded()) {
                fragmentTransaction.add(containerID, fragment);
            }
        } else if (f != fragment) {
            fragmentTransaction.replace(containerID, fragment);
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            // Every call in this class passes false, so screen changes never pile up on the back
            // stack; back navigation is rebuilt by hand in onBackPressed.
            fragmentTransaction.disallowAddToBackStack();
        }

        // Allows a commit after onSaveInstanceState, since broadcasts or task callbacks can
        // trigger navigation at any time; a transaction committed that way is not part of the
        // saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private int getYourTeamLocation(String teamID) {
        // The teams model resolves the team's location, and the value is handed unchanged to
        // YourTeamFragment.
        return ModelFacade.getTeamsModel().getYourTeamLocation(teamID);
    }

    private void createYourTeamFragment(String teamID, String from) {
        mView.hideLogo();
        mView.hideInboxNew();

        // from is passed into the picker; onBackPressed later compares the picker's caller with
        // class names to choose the screen to return to.
        addFragment(CONTAINER_ID, YourTeamFragment.newInstance(getYourTeamLocation(teamID), from, teamID), false);
    }

    private void createCameraFragment(String teamID) {
        mView.showLogo();
        // The badge follows the static result of the last inbox check, so a fresh camera screen
        // shows it even if the check finished while another screen was up.
        if (sIsInboxVisible) {
            mView.showInboxNew();
        } else {
            mView.hideInboxNew();
        }

        // Starting over from the camera discards the whole face session: detection, eye points,
        // painting flag, skin and rotation all return to their initial values.
        mDetectedFace = null;
        mFaceRectangle = null;
        mFaceEyeL = null;
        mFaceEyeR = null;
        mHasPaintedFace = false;
        mSelectedSkin = 0;
        mFaceRotation = 0;
        // The old photo is recycled to free its pixel memory at once, so nothing may draw that
        // bitmap after this point.
        if (mSourceBitmap != null) {
            mSourceBitmap.recycle();
            mSourceBitmap = null;
        }
        addFragment(CONTAINER_ID, CameraFragment.newInstance(teamID), false);
    }

    final void createPaintingFaceFragment(String yourTeam, Bitmap bitmap,
                                          RectF facePositionAndSize, FaceVO detectedFace,
                                          PointF faceEyeL, PointF faceEyeR,
                                          boolean hasPaintedFace, float faceRotation) {
        // Returns quietly when detached, because the gallery task callback can reach this method
        // after the fragment has lost its context.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // A null bitmap means no photo is available, for example after a failed decode or a
        // restart that dropped the bitmaps, so the user gets a toast and the current screen stays.
        if (bitmap == null) {
            DialogUtils.showToast(context, getString(R.string.generic_error_message));
        } else {
            mView.hideLogo();
            mView.hideInboxNew();
            // All face state is handed over, so the painting screen resumes where it left off when
            // it comes back from the picker or the share screen.
            addFragment(CONTAINER_ID, PaintingFaceFragment.newInstance(yourTeam, bitmap,
                    facePositionAndSize, detectedFace, faceEyeL, faceEyeR, hasPaintedFace, faceRotation), false);
        }
    }

    /**
     * Same null handling as the painting screen; selectedSkin and opponentTeam let the share
     * screen reopen with the earlier choices.
     */
    private void createShareFragment(String yourTeam, Bitmap bitmap, int selectedSkin, String opponentTeam) {
        if (bitmap == null) {
            DialogUtils.showToast(getContext(), getString(R.string.generic_error_message));
        } else {
            mView.hideLogo();
            mView.hideInboxNew();
            addFragment(CONTAINER_ID, ShareFragment.newInstance(yourTeam, bitmap, selectedSkin, opponentTeam), false);
        }
    }

    /**
     * Returns the child in the shared container, or null before any screen has been added.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        return fragmentManager.findFragmentById(CONTAINER_ID);
    }

    // ======================================================================
    // Event - NavigationEvent
    // ======================================================================
    final void onNavigationEvent(NavigationEvent event) {
        // Each action reads state from the outgoing child before switching, because the new screen
        // replaces that child and its values would otherwise be lost.
        String action = event.getAction();
        String from = event.getFrom();

        Fragment currentFragment = getCurrentFragment();

        if (action.equals(NavigationEvent.ACTION_YOUR_TEAM)) {
            // Leaving the painting screen for the picker saves its face edits, so they can be
            // passed back when the picker returns; from the share screen only the skin is kept.
            if (event.isFrom(PaintingFaceFragment.class)) {
                if (currentFragment instanceof PaintingFaceFragment) {
                    PaintingFaceFragment fragment = (PaintingFaceFragment) currentFragment;
                    mDetectedFace = fragment.getDetectedFace();
                    mFaceRectangle = fragment.getFaceRectangle();
                    mFaceEyeL = fragment.getFaceEyeL();
                    mFaceEyeR = fragment.getFaceEyeR();
                    mHasPaintedFace = fragment.hasPaintedFace();
                    mFaceRotation = fragment.getFaceRotation();
                }
            } else if (event.isFrom(ShareFragment.class)) {
                if (currentFragment instanceof ShareFragment) {
                    mSelectedSkin = ((ShareFragment) currentFragment).getSelectedSkin();
                }
            }
            createYourTeamFragment(mYourTeam, from);
        } else if (action.equals(NavigationEvent.ACTION_MAIN_MENU)) {
            onCreateMainMenu();
        } else if (action.equals(NavigationEvent.ACTION_GALLERY)) {
            // Face detection on the camera screen stops before the gallery opens; the camera
            // screen itself stays in the container.
            if (event.isFrom(CameraFragment.class)) {
                if (currentFragment instanceof CameraFragment) {
                    ((CameraFragment) currentFragment).stopFaceDetection();
                }
            }
            importFromGalery();
        } else if (action.equals(NavigationEvent.ACTION_PAINTING_FACE_DONE)) {
            // The painted bitmap becomes mDestinationBitmap, the image the share screen receives.
            // The face fields are captured too, so going back from sharing reopens painting
            // unchanged.
            if (currentFragment instanceof PaintingFaceFragment) {
                PaintingFaceFragment fragment = (PaintingFaceFragment) currentFragment;
                mDestinationBitmap = fragment.getBitmap();
                mDetectedFace = fragment.getDetectedFace();
                mFaceRectangle = fragment.getFaceRectangle();
                mFaceEyeL = fragment.getFaceEyeL();
                mFaceEyeR = fragment.getFaceEyeR();
                mHasPaintedFace = fragment.hasPaintedFace();
                mFaceRotation = fragment.getFaceRotation();
            }
            createShareFragment(mYourTeam, mDestinationBitmap, mSelectedSkin, mOpponentTeam);
        } else if (action.equals(NavigationEvent.ACTION_PAINTING_FACE)) {
            Bitmap bitmap = null;
            RectF facePositionSize = null;
            // From the camera, the captured photo and its face rectangle start a painting session
            // and the photo becomes mSourceBitmap; from the share screen, the stored source photo
            // is painted again.
            if (event.isFrom(CameraFragment.class)) {
                if (currentFragment instanceof CameraFragment) {
                    CameraFragment fragment = (CameraFragment) currentFragment;
                    if (fragment != null) {
                        bitmap = fragment.getBitmap();
                        facePositionSize = fragment.getFaceRect();
                        mSourceBitmap = bitmap;
                    }
                }
            } else if (event.isFrom(ShareFragment.class)) {
                if (currentFragment instanceof ShareFragment) {
                    mSelectedSkin = ((ShareFragment) currentFragment).getSelectedSkin();
                    bitmap = mSourceBitmap;
                }
            }
            // Falls back to the stored rectangle when the camera gave none or the event came from
            // the share screen.
            if (facePositionSize == null) {
                facePositionSize = mFaceRectangle;
            }
            // If the sender or the current child did not match, bitmap stays null and this call
            // shows the error toast instead of opening painting.
            createPaintingFaceFragment(mYourTeam, bitmap, facePositionSize, mDetectedFace,
                    mFaceEyeL, mFaceEyeR, mHasPaintedFace, mFaceRotation);
        }
    }

    private void onCreateMainMenu() {
        createCameraFragment(mYourTeam);
    }

    // ======================================================================
    // Event - YourTeamEvent
    // ======================================================================
    final void onSelectYourTeamEvent(String yourTeam, String from) {
        // from holds the caller's class name. A team picked for the painting screen becomes the
        // user's team, is saved to Settings, and painting resumes with the stored face state.
        if (PaintingFaceFragment.class.getName().equals(from)) {
            // Report analytics event - select team
            try {
                // Analytics failures, a null activity included, are printed and ignored, so they
                // never block the team change.
                Application application = (Application) getActivity().getApplication();
                application.sendGAEvent("tap_action", "choose_team", yourTeam);
                application.sendFBEvent("tap_action", "choose_team", yourTeam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // back after changing team
            mYourTeam = yourTeam;
            Settings.setYourTeam(mYourTeam);
            createPaintingFaceFragment(mYourTeam, mSourceBitmap, mFaceRectangle, mDetectedFace, mFaceEyeL, mFaceEyeR,
                    mHasPaintedFace, mFaceRotation);
        } else if (ShareFragment.class.getName().equals(from)) {
            // back after changing opponent team
            mOpponentTeam = yourTeam;
            // From the share screen the picked team is stored as the opponent instead; mYourTeam
            // and Settings stay unchanged.
            createShareFragment(mYourTeam, mDestinationBitmap, mSelectedSkin, mOpponentTeam);
        } else {
            // Report analytics event - select team
            try {
                Application application = (Application) getActivity().getApplication();
                application.sendGAEvent("tap_action", "choose_team", yourTeam);
                application.sendFBEvent("tap_action", "choose_team", yourTeam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // back after changing team
            mYourTeam = yourTeam;
            // Any other caller saves the team and restarts on a fresh camera screen, which clears
            // the face session.
            Settings.setYourTeam(mYourTeam);
            onCreateMainMenu();
        }
    }


    // ======================================================================
    // Event - BackEvent
    // ======================================================================
    public boolean onBackPressed() {
        // Returns true when a back press was handled here by switching screens. It returns false,
        // so the host activity handles the press, when the container is empty or holds any other
        // child, such as the camera screen.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            String currentFragmentName = currentFragment.getClass().getName();

            if (currentFragmentName.equals(YourTeamFragment.class.getName())) {
                YourTeamFragment yourTeamFragment = (YourTeamFragment) currentFragment;
                // The picker returns to the screen that opened it, rebuilt from the stored state,
                // since nothing is kept on a back stack.
                if (yourTeamFragment.getCaller().equals(PaintingFaceFragment.class.getName())) {
                    createPaintingFaceFragment(mYourTeam, mSourceBitmap, mFaceRectangle, mDetectedFace, mFaceEyeL, mFaceEyeR,
                            mHasPaintedFace, mFaceRotation);
                } else if (yourTeamFragment.getCaller().equals(ShareFragment.class.getName())) {
                    createShareFragment(mYourTeam, mDestinationBitmap, mSelectedSkin, mOpponentTeam);
                } else {
                    onCreateMainMenu();
                }
                return true;
            } else if (currentFragmentName.equals(PaintingFaceFragment.class.getName())) {
                // The painting screen gets the first chance to consume back; only when it declines
                // does the flow restart at the camera.
                if (((PaintingFaceFragment) currentFragment).onBackPressed()) {
                    return true;
                }
                onCreateMainMenu();
                return true;
            } else if (currentFragmentName.equals(ShareFragment.class.getName())) {
                // The skin choice is saved so that sharing later shows it again; without a source
                // photo, back goes to the camera instead of painting.
                mSelectedSkin = ((ShareFragment) currentFragment).getSelectedSkin();
                if (mSourceBitmap != null) {
                    createPaintingFaceFragment(mYourTeam, mSourceBitmap, mFaceRectangle, mDetectedFace,
                            mFaceEyeL, mFaceEyeR, mHasPaintedFace, mFaceRotation);
                } else {
                    onCreateMainMenu();
                }
                return true;
            }
        }

        return false;
    }

    // ======================================================================
    // Broadcast receiver
    // ======================================================================
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events can arrive after the activity starts finishing or while this fragment is
            // being removed; the guard drops them so that no screen change runs on a dying host.
            if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return;
            }

            String action = intent.getAction();

            if (action.equals(NavigationEvent.EVENT_NAVIGATE)) {
                NavigationEvent event = new NavigationEvent(intent);
                onNavigationEvent(event);
            } else if (action.equals(YourTeamEvent.EVENT_SELECT)) {
                YourTeamEvent event = new YourTeamEvent(intent);
                onSelectYourTeamEvent(event.getYourTeam(), event.getCaller());
            }
        }
    };

    // ======================================================================
    // Gallery
    // ======================================================================
    private void importFromGalery() {
        // The target file is kept through StorageUtils because the result arrives later in
        // onActivityResult, which reads the file back and hands it to the loading task.
        File output = getOutputMediaFile(getContext());
        if (output == null) {
            DialogUtils.showToast(getContext(), getString(R.string.generic_error_message));
        } else {
            StorageUtils.storePhotoGalleryFile(output);

            // The returned URI, not these extras, is what onActivityResult loads.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            // Checked first, so a device with no gallery app gets a toast instead of an exception
            // from startActivityForResult.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, ACTION_PICK_REQUEST_CODE);
            } else {
                DialogUtils.showToast(getContext(), getString(R.string.gallery_not_supported));
            }
        }
    }

    /**
     * Builds a new file path without creating the file: public Pictures/FlagFace when that folder
     * exists or can be made, otherwise FlagFace under the app's internal files directory, and null
     * when neither can be created.
     */
    public static File getOutputMediaFile(Context context) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FlagFace");

        // Create the storage directory if it does not exist, falling back to internal storage
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the public folder cannot be made, and only then is the
            // internal directory tried.
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir = new File(context.getFilesDir(), "FlagFace");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        return null;
                    }
                }
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names are IMG_ plus the date and the time to the second, so two calls within the same
        // second produce the same path.
        String absPath = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";

        return new File(absPath);
    }

    /**
     * Decodes in two passes, first reading only the size and then decoding with a power-of-two
     * sample size, and ends with a scale toward the request. A file that cannot be decoded ends in
     * the catch block, and the method returns null.
     */
    public static Bitmap getBitmapFromFile(File file, int reqSizeX, int reqSizeY) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSizeX, reqSizeY);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // Mutable ARGB_8888 output lets callers draw onto the returned bitmap.
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // Scale down if bitmap is larger than desired dimension
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Runs only when both sides exceed the request: the shorter side is set to reqSizeX
            // and the longer side keeps the aspect ratio. Example: 1600x1200 with a request of
            // 800x600 becomes 1066x800, as 1600*800/1200 is 1066 in integer division.
            if (bitmapWidth > reqSizeX && bitmapHeight > reqSizeY) {
                if (bitmapWidth >= bitmapHeight) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth * reqSizeX / bitmapHeight, reqSizeX, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqSizeX, bitmapHeight * reqSizeX / bitmapWidth, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same two-pass decode and final scale as getBitmapFromFile, over the whole array; imageBytes
     * must not be null, since its length is read before the try.
     */
    public static Bitmap getBitmapFromByteArray(byte[] imageBytes, int reqSizeX, int reqSizeY) {
        int imageBytesLength = imageBytes.length;
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytesLength, options);

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSizeX, reqSizeY);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytesLength, options);

            // Scale down if bitmap is larger than desired dimension
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > reqSizeX && bitmapHeight > reqSizeY) {
                if (bitmapWidth >= bitmapHeight) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth * reqSizeX / bitmapHeight, reqSizeX, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqSizeX, bitmapHeight * reqSizeX / bitmapWidth, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromUri(ContentResolver contentResolver, Uri uri, int reqSizeX, int reqSizeY) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds-only decode consumes it; an unreadable
            // URI lands in the catch block, and the method returns null.
            InputStream inputStream = contentResolver.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSizeX, reqSizeY);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;
            inputStream = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Scale down if bitmap is larger than desired dimension
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > reqSizeX && bitmapHeight > reqSizeY) {
                if (bitmapWidth >= bitmapHeight) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth * reqSizeX / bitmapHeight, reqSizeX, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqSizeX, bitmapHeight * reqSizeX / bitmapWidth, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the request,
     * so when the result is above 1 the decoded image stays larger than the request on both sides.
     * Example: 4000x3000 for 1000x700 gives halves 2000x1500. Both exceed the request at 1, so the
     * size doubles to 2. At 2, 2000/2 = 1000 is not above 1000, so 2 is returned and the decode
     * gives 2000x1500.
     */
    private static int calculateInSampleSize(int outWidth, int outHeight, int reqSizeX, int reqSizeY) {
        int inSampleSize = 1;

        // An image already within the request on both sides decodes at full size.
        if (outWidth > reqSizeX || outHeight > reqSizeY) {
            int halfWidth = outWidth / 2;
            int halfHeight = outHeight / 2;

            while ((halfWidth / inSampleSize) > reqSizeX && (halfHeight / inSampleSize) > reqSizeY) {
                // keeps the sample size a power of two
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // ======================================================================
    // Callbacks
    // ======================================================================
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two picking codes with data and RESULT_OK load an image; cancelled picks and
        // other codes, such as the settings request, are ignored.
        if (data != null && (requestCode == ACTION_PICK_REQUEST_CODE || requestCode == ACTION_OPEN_DOCUMENT_REQUEST_CODE)) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                File output = StorageUtils.getStoredPhotoGalleryFile();

                // A previous load and its dialog are dropped first, so only the newest pick
                // delivers a bitmap. showProgressDialog does nothing while a dialog exists, so the
                // old dialog must go for a new one to open.
                if (mLoadBitmapFromUriTask != null) {
                    mLoadBitmapFromUriTask.release();
                    mLoadBitmapFromUriTask = null;
                }
                hideProgressDialog();

                mLoadBitmapFromUriTask = new LoadBitmapFromUriTask(getContext(), uri, output, getScreenWidth(), getScreenHeight());
                mLoadBitmapFromUriTask.setOnTaskListener(new AbstractTask.onTaskListener<Bitmap>() {
                    @Override
                    public void onStart() {
                        showProgressDialog(getString(R.string.loading_dialog_message));
                    }

                    @Override
                    public void onComplete(Bitmap result) {
                        hideProgressDialog();
                        // A loaded photo becomes the new source and opens painting with the
                        // current face fields; a null result shows the generic error toast.
                        if (result != null) {
                            mSourceBitmap = result;
                            createPaintingFaceFragment(mYourTeam, mSourceBitmap, mFaceRectangle, mDetectedFace, mFaceEyeL,
                                    mFaceEyeR, mHasPaintedFace, mFaceRotation);
                        } else {
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    getString(R.string.generic_error_message));
                        }
                    }

                    @Override
                    public void onException(Exception exception) {
                        // On failure only the dialog is dismissed; the user stays on the current
                        // screen with no message.
                        hideProgressDialog();
                    }
                });
                mLoadBitmapFromUriTask.runInParallel();
            }
        }
    }

    // ======================================================================
    // DetectNewInboxTask
    // ======================================================================
    private void checkInboxTask() {
        if (mDetectNewInboxTask != null) {
            mDetectNewInboxTask.release();
        }
        mDetectNewInboxTask = new DetectNewInboxTask();
        mDetectNewInboxTask.setOnTaskListener(new AbstractTask.onTaskListener<Boolean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Boolean result) {
                // The result goes into the static fields before the badge is updated, so later
                // camera screens and the inbox button still use it.
                sInboxLastModified = mDetectNewInboxTask.getInboxLastModified();
                sIsInboxVisible = result;
                if (result) {
                    mView.showInboxNew();
                } else {
                    mView.hideInboxNew();
                }
            }

            @Override
            public void onException(Exception exception) {
            }
        });
        mDetectNewInboxTask.runInParallel();
    }

    private void startInboxActivity() {
        Intent myIntent = new Intent();
        // Targets InboxActivity by class name within this package, then finishes the host activity
        // so that back from the inbox does not return here.
        myIntent.setClassName(getContext().getPackageName(), InboxActivity.class.getName());
        startActivity(myIntent);
        getActivity().finish();
    }


    final void showProgressDialog(String message) {
        // Only the first call builds and shows a dialog, and later calls keep the original message
        // while it is open. The user cannot cancel it, so every completion path must call
        // hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setTitle(getString(R.string.please_wait_dialog_title));
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    final void hideProgressDialog() {
        if (mProgressDialog != null) {
            // Dismissing can throw once the window is gone; the error is printed and the field is
            // still cleared.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog = null;
    }

    // ======================================================================
    // Permissions
    // ======================================================================
    private boolean hasPermissionCamera() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPermissionWriteExternalStorage() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestAllPermissions() {
        // Handles the three cases with at least one permission missing; when both are granted
        // nothing happens. When the system advises a rationale, the snackbar is shown instead of a
        // request, and with both missing the camera is checked before storage.
        if (!hasPermissionCamera() && !hasPermissionWriteExternalStorage()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showPermissionNotGrantedSnackbar(Manifest.permission.CAMERA);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionNotGrantedSnackbar(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // Asks for both in one request; the results come back in
                // onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else if (hasPermissionCamera() && !hasPermissionWriteExternalStorage()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionNotGrantedSnackbar(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else if (!hasPermissionCamera() && hasPermissionWriteExternalStorage()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showPermissionNotGrantedSnackbar(Manifest.permission.CAMERA);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    private void hidePermissionNotGrantedSnackbar() {
        if (mPermissionSnackbar != null) {
            mPermissionSnackbar.dismiss();
            mPermissionSnackbar = null;
        }
    }

    private void showPermissionNotGrantedSnackbar(String permission) {
        int resId = 0;
        if (permission.equals(Manifest.permission.CAMERA)) {
            resId = R.string.permission_camera_not_granted_dialog_message;
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resId = R.string.permission_write_external_storage_not_granted_dialog_message;
        }
        if (mPermissionSnackbar == null) {
            // Built once and indefinite, so it stays until dismissed; its action opens the app's
            // settings page, where permissions can be granted by hand.
            mPermissionSnackbar = Snackbar.make(getView().findViewById(R.id.snackbar), resId, Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.permission).toUpperCase(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppPermissionsSettings();
                        }
                    });
        }
        // The text is set on every call, so a reused snackbar shows the message for the latest
        // permission.
        mPermissionSnackbar.setText(resId);
        if (!mPermissionSnackbar.isShown()) {
            mPermissionSnackbar.show();
        }
    }

    final void openAppPermissionsSettings() {
        // Opens the system details screen for this package, and does nothing when no activity can
        // handle it.
        Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        appSettingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        if (appSettingsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(appSettingsIntent, REQUEST_CODE_OPEN_SETTINGS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // The old snackbar is dismissed, then each refused permission updates the
                    // shared one. When both were requested and refused, the storage message, later
                    // in the array, is the one that remains.
                    hidePermissionNotGrantedSnackbar();
                    for (int i = 0, length = permissions.length; i < length; i++) {
                        boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        if (!granted) {
                            showPermissionNotGrantedSnackbar(permissions[i]);
                        }
                    }
                } else {
                    // Empty arrays mean the request was interrupted, so the current state is
                    // checked instead and at most one message is shown, camera first.
                    if (!hasPermissionCamera()) {
                        showPermissionNotGrantedSnackbar(Manifest.permission.CAMERA);
                    } else if (!hasPermissionWriteExternalStorage()) {
                        showPermissionNotGrantedSnackbar(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    // ======================================================================
    // State
    // ======================================================================
    MainFragmentView mView;

    /**
     * The painted image read from the painting screen; the share screen receives it, including
     * when the picker returns to sharing.
     */
    private Bitmap mDestinationBitmap;
    /**
     * The unpainted photo from the camera or the gallery; painting screens are opened with it, and
     * createCameraFragment recycles it when a new session begins.
     */
    Bitmap mSourceBitmap;

    // face detection results
    FaceVO mDetectedFace;
    /**
     * Face geometry kept between screens, copied from the painting screen when it is left and
     * cleared whenever the camera screen is shown.
     */
    RectF mFaceRectangle;
    PointF mFaceEyeL;
    PointF mFaceEyeR;
    float mFaceRotation;
    boolean mHasPaintedFace = false;
    /**
     * The share screen's selected skin, read back before that screen is left and passed in when it
     * is created again.
     */
    private int mSelectedSkin = 0;

    /**
     * Held so that a new pick or onDestroyView can release a load still in progress.
     */
    private LoadBitmapFromUriTask mLoadBitmapFromUriTask;
}
