/*
 * Drives a quality-control form screen: a list of six item rows shown by ItemStepsAdapter, plus a
 * horizontal strip of images the user can add to or trim. Images from the camera or gallery go
 * either to one row or to the strip. selectedPosition carries that target from the click to the
 * launcher callbacks, and filePath carries the camera's output file from createImageFile to
 * cameraLauncher. Every image is shrunk toward 60 KB on a worker thread by uriToByteArrayAsync and
 * applied back on the UI thread. On confirmation the rows are saved under "ListSubStore" and
 * merged with four other saved step lists into a QualityControl sent through HomeViewModel; the
 * view model's reply then clears the saved state and opens SummaryActivity.
 */
package com.wellevex.qualitycontrol.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.activities.SummaryActivity;
import com.wellevex.qualitycontrol.adapters.ImageAdapter;
import com.wellevex.qualitycontrol.adapters.ItemStepsAdapter;
import com.wellevex.qualitycontrol.helper.Helper;
import com.wellevex.qualitycontrol.helper.Preference;
import com.wellevex.qualitycontrol.utils.ImageSelectionListener;
import com.wellevex.qualitycontrol.utils.MyApplication;
import com.wellevex.qualitycontrol.utils.ProgressDialogFragment;
import com.wellevex.qualitycontrol.viewmodels.HomeViewModel;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;
import com.wellevex.qualitycontrol.viewmodels.QualityControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * PermissionCallbacks lets EasyPermissions report denials back here, and ImageSelectionListener
 * lets ItemStepsAdapter rows ask for an image or its removal by passing their own position.
 */
public class SubStoreFragment extends Fragment implements EasyPermissions.PermissionCallbacks, ImageSelectionListener   {

    HomeViewModel homeViewModel;
    private static final int CAMERA_REQUEST = 104;
    private static final int GALLERY_REQUEST = 204;
    EditText etPercentage, etRemarks;
    ImageButton imagePicker, deleteImage;
    Button nextButton;
    RecyclerView recyclerView;
    ItemStepsAdapter adapter;
    Context mContext;
    /**
     * Holds "no_pic" until createImageFile replaces it with the absolute path of the file the
     * camera is told to write to.
     */
    String filePath = "no_pic";
    RecyclerView imageRecyclerView;
    ImageAdapter imageAdapter;
    /**
     * ImageAdapter is built over this same list, so adding or removing entries here followed by
     * notifyDataSetChanged is how the strip is updated.
     */
    ArrayList<byte[]> imageList = new ArrayList<>();
    /**
     * Backs ItemStepsAdapter; row positions reported by the adapter index straight into this list.
     */
    List<ItemModel> itemModelList = new ArrayList<>();
    /**
     * -1 targets the strip (imageList); any other value is a row index into itemModelList, read
     * when a picker or camera result arrives.
     */
    private int selectedPosition = -1;
    private int deletePosition = -1;
    /**
     * The chosen image replaces the image list of the row that onSelectImage set with one
     * compressed entry, or, for -1 (the form's own picker), is added to imageList. Compression
     * runs off the main thread, so the update is posted back to the UI thread; the row and the
     * activity are taken first, as another row may be selected, or the screen left, meanwhile.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri selectedImageUri = result.getData().getData();
                    // Copied now because selectedPosition can change before the background
                    // compression calls back.
                    int position = selectedPosition;
                    Activity activity = requireActivity();
                    if (selectedImageUri != null) {
                        // A 60 KB target is passed, so uriToByteArrayAsync searches for a JPEG
                        // quality whose output fits 61,440 bytes.
                        uriToByteArrayAsync(getContext(), selectedImageUri, 60, compressedImage -> {

                            activity.runOnUiThread(() -> {
                                if (position == -1) {
                                    imageList.add(compressedImage);
                                    imageAdapter.notifyDataSetChanged();
                                    return;
                                }

                                itemModelList.get(position).setImageUri(compressedImage);
                                List<byte[]> listItem = new ArrayList<>();
                                listItem.add(compressedImage);
                                itemModelList.get(position).setImageArrayList(listItem);
                                adapter.notifyItemChanged(position);
                            });
                        }, e -> {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "Error compressing image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            });
                        });
                    }
                }
            });

    /**
     * The photo is read from filePath, which createImageFile sets just before the camera is
     * launched, once the camera reports it taken. The captured image replaces the row's image
     * list with a single entry, or is added to imageList for -1, as in imagePickerLauncher.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Uri photoUri = Uri.fromFile(new File(filePath));
                int position = selectedPosition;
                Activity activity = requireActivity();

                // The photo itself is not in result.getData(); the camera wrote it to the file
                // given as EXTRA_OUTPUT, which is why only the result code is checked.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    uriToByteArrayAsync(getContext(), photoUri, 60, compressedImage -> {
                        // This code will be executed on the main thread
                        activity.runOnUiThread(() -> {
                            if (position == -1) {
                                imageList.add(compressedImage);
                                imageAdapter.notifyDataSetChanged();
                                return;
                            }

                            itemModelList.get(position).setImageUri(compressedImage);
                            List<byte[]> listItem = new ArrayList<>();
                            listItem.add(compressedImage);
                            itemModelList.get(position).setImageArrayList(listItem);
                            adapter.notifyItemChanged(position);
                        });
                    }, e -> {
                        // This code will be executed on the main thread
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "Error compressing image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    });
                }
            });

    public SubStoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps itemModelList, imageList and selectedPosition across
        // configuration changes; onCreateView then runs again and binds new adapters to the same
        // lists.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_store, container, false);

        initializeLayout(view);


        // A saved "ListSubStore" list wins over whatever rows are already in memory: the list is
        // cleared and refilled from storage.
        if(Helper.getArrayList("ListSubStore",getActivity()) != null ){

            itemModelList.clear();
            itemModelList.addAll(Helper.getArrayList("ListSubStore", getActivity()));

            if (itemModelList != null) {
                adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);

            } else {

                for (int i = 1; i < 7; i++)  itemModelList.add(new ItemModel(5, i, 0.0, "0", "", 0,null,null));
                adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }


        }else{

            // With nothing saved under "ListSubStore", six default rows numbered 1 to 6 are
            // created, unless the retained instance still holds them from an earlier view.
            if (itemModelList.isEmpty()) for (int i = 1; i < 7; i++)  itemModelList.add(new ItemModel(5, i, 0.0, "0", "", 0,null,null));
            adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
        // A fresh adapter is built for each new view, but it wraps the same imageList, so images
        // added before a rotation stay visible.
        imageAdapter = new ImageAdapter(imageList, getActivity());
        imageRecyclerView.setAdapter(imageAdapter);


        // -1 sends the image to the form's own strip (imageList), not to a row.
        imagePicker.setOnClickListener(v -> {
            selectedPosition = -1;
            showAlertDialog(view);
        });

        deleteImage.setOnClickListener(v -> {

            if (!imageList.isEmpty()) {

                // Only the most recently added strip image is removed per tap; with an empty strip
                // the tap only prints a message.
                imageList.remove(imageList.size() - 1);
            } else {

                System.out.println("The list is empty");
            }
            imageAdapter.notifyDataSetChanged();
        });

        nextButton.setOnClickListener(v ->{

            // Nothing is submitted until the user confirms in the dialog.
            showSubmitDialog();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeLayout(View view) {

        // Scoped to the activity, so the view model outlives this fragment's view and is shared
        // with anything else using the same activity.
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        etPercentage = view.findViewById(R.id.et_percentage);
        etRemarks = view.findViewById(R.id.et_remarks);
        imagePicker = view.findViewById(R.id.image_picker);
        deleteImage = view.findViewById(R.id.delete_image);
        nextButton = view.findViewById(R.id.btn_next);
        recyclerView = view.findViewById(R.id.recycler_view_substore);
        imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // and registered once more on the next onCreateView without stacking duplicates.
        homeViewModel.getLoadingState().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading != null && isLoading) {
                // Show loading indicator
                showProgressDialog();
            } else {
                // Hide loading indicator
                dismissProgressDialog();
            }
        });

        homeViewModel.getErrorMessage().observe(getViewLifecycleOwner(), errorMessage -> {
            // An empty message still yields a toast, using a generic text.
            if (errorMessage.isEmpty()){

                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();

            }else {

                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

        // A non-null response means the submission succeeded: eight saved selections and all five
        // step lists are removed so the next form starts empty, and an exception during removal is
        // only logged before navigation goes ahead.
        homeViewModel.getUserLiveData().observe(getViewLifecycleOwner(), userResponse -> {
            if (userResponse != null) {
                // Clear the saved selections and open the summary screen
                try {

                    Preference.remove("Quality-Control", "departId", requireActivity());
                    Preference.remove("Quality-Control", "departName", requireActivity());
                    Preference.remove("Quality-Control", "locationSiteId", requireActivity());
                    Preference.remove("Quality-Control", "locationSiteName", requireActivity());
                    Preference.remove("Quality-Control", "unitId", requireActivity());
                    Preference.remove("Quality-Control", "unitName", requireActivity());
                    Preference.remove("Quality-Control", "floorId", requireActivity());
                    Preference.remove("Quality-Control", "floorName", requireActivity());
                    Helper.RemoveArrayList("ListCutting", requireActivity());
                    Helper.RemoveArrayList("ListStitching", requireActivity());
                    Helper.RemoveArrayList("ListChecking", requireActivity());
                    Helper.RemoveArrayList("ListPacking", requireActivity());
                    Helper.RemoveArrayList("ListSubStore", requireActivity());

                } catch (Exception e) {
                    Log.e("Exception: ", e.getMessage() + "");
                }

                // The application context is used when the fragment is already detached; starting
                // an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, added
                // below.
                Context context = (getActivity() != null) ? getActivity() : MyApplication.getInstance().getApplicationContext(); // Use application context if activity is null
                Intent intent = new Intent(context, SummaryActivity.class);
                intent.putExtra("Percentage", userResponse.getOverAllPercentage());
                // putExtra with an object requires the response type to be Serializable or
                // Parcelable.
                intent.putExtra("Summary", userResponse);

                // If the context is the application, add FLAG_ACTIVITY_NEW_TASK
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);

                // The host activity is finished so that Back from the summary does not return to
                // the submitted form.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing to do: a full grant is handled by EasyPermissions rerunning openCamera or
     * openGallery.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // Only a permanent denial leads to the system settings dialog; an ordinary denial leaves
        // the user free to tap again and be asked anew.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    /**
     * Both callbacks run on the worker thread, so callers must post any UI work themselves, as the
     * launchers do with runOnUiThread. Only IOException reaches onFailureCallback.
     */
    public void uriToByteArrayAsync(Context context, Uri uri, int maxSizeKB,
                                    Consumer<byte[]> onSuccessCallback, Consumer<Exception> onFailureCallback) {
        // Start a new thread to perform the work
        new Thread(() -> {
            try {
                // For example, 60 KB gives 61,440 bytes.
                int maxSizeBytes = maxSizeKB * 1024;
                Bitmap bitmap;
                // The stream is closed as soon as decoding ends; a URI that cannot be opened
                // throws FileNotFoundException, an IOException, and goes to onFailureCallback.
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmap == null) {
                    throw new IOException("Failed to decode image from URI.");
                }

                // The first pass uses quality 100 rather than the midpoint, so an image that
                // already fits at 100 is encoded once: quality becomes 101, start exceeds end, and
                // the loop stops.
                int quality = 100;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int start = 10;
                int end = 100;

                // Binary search for a JPEG quality that fits within the size limit
                while (start <= end) {
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);

                    // Too big moves the upper bound below the tried quality, small enough moves
                    // the lower bound above it. Trace: 100 too big gives end 99 and next quality
                    // (10+99)/2 = 54; if 54 fits, start becomes 55 and the next try is (55+99)/2 =
                    // 77.
                    if (byteArrayOutputStream.size() > maxSizeBytes) {
                        quality--;
                        end = quality;
                    } else {
                        quality++;
                        start = quality;
                    }
                    quality = (start + end) / 2;
                }
                // The final pass may have been too big; encode again at the quality that fit.
                if (byteArrayOutputStream.size() > maxSizeBytes) {
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                }

                onSuccessCallback.accept(byteArrayOutputStream.toByteArray());

            } catch (IOException e) {
                onFailureCallback.accept(e);
            }
        }).start();
    }

    /**
     * Android 13 and later use READ_MEDIA_IMAGES; earlier versions use the storage read and write
     * permissions. hasPermissions is true only when every listed permission is granted.
     */
    private boolean hasGalleryPermission() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API level 33)
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        return EasyPermissions.hasPermissions(requireActivity(), permissions);
    }

    /**
     * Needs the same media permissions as the gallery plus CAMERA, so a camera grant also covers
     * reading images.
     */
    private boolean hasCameraPermission() {

        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API level 33)
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }

        return EasyPermissions.hasPermissions(requireActivity(), permissions);
    }

    /**
     * Besides returning the file, this sets filePath, which cameraLauncher reads when the photo
     * comes back; it must run before each camera launch.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a random part between prefix and suffix, so two photos taken in
        // the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        filePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Used by the strip's picker button; the dialog cannot be dismissed by tapping outside, so the
     * user must choose camera, gallery or cancel.
     */
    public void showAlertDialog(View view) {

        ViewGroup viewGroup = view.findViewById(android.R.id.content);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_layout, viewGroup, false);

        builder.setCancelable(false);
        builder.setView(dialogView);
        TextView txtCamera = dialogView.findViewById(R.id.txt_camera);
        TextView txtGallery = dialogView.findViewById(R.id.txt_gallery);
        TextView txtCancel = dialogView.findViewById(R.id.txt_cancel);

        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle camera click
                alertDialog.dismiss();
                openCamera();
            }
        });

        txtGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle photos click
                alertDialog.dismiss();
                openGallery();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle cancel click
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs again automatically after CAMERA_REQUEST permissions are granted, so a first tap that
     * only asked for permission still reaches the camera.
     */
    @AfterPermissionGranted(CAMERA_REQUEST)
    public void openCamera() {
        if (hasCameraPermission()) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // If the file cannot be created, photoFile stays null and nothing is launched,
                    // with no message to the user.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                if (photoFile != null) {

                    // The authority must match a FileProvider declared for the app; the resulting
                    // content URI is what lets the camera app write into this app's private
                    // directory.
                    Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.wellevex.qualitycontrol", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    cameraLauncher.launch(takePictureIntent);

                }
            } catch (ActivityNotFoundException e) {
                // Display error state to the user
                Toast.makeText(getContext(), "Camera app not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Matches the set checked by hasCameraPermission, so after a grant the rerun check
            // passes.
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera),
                    CAMERA_REQUEST,
                    permissions
            );
        }
    }

    @AfterPermissionGranted(GALLERY_REQUEST)
    public void openGallery() {
        if (hasGalleryPermission()) {
            // The chosen image's URI comes back in the result data and is handled by
            // imagePickerLauncher.
            Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            imagePickerLauncher.launch(pickImage);

        } else {
            String[] permissions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // For Android 13 and above
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                };
            } else {
                // For Android 12 and below
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }

            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_gallery),
                    GALLERY_REQUEST,
                    permissions
            );
        }

    }

    @Override
    public void onSelectImage(int position) {

        selectedPosition = position;
        showImageDialog();
    }

    @Override
    public void onDeleteImage(int position) {

        deletePosition = position;

        if(itemModelList.get(position).getImageArrayList() != null) {

            if (!itemModelList.get(deletePosition).getImageArrayList().isEmpty()) {

                itemModelList.get(deletePosition).setImageArrayList(null);
                itemModelList.get(deletePosition).setImageUri(null);
                adapter.notifyItemChanged(deletePosition);
            }
        }


    }

    public void showProgressDialog() {
        // The isAdded check matters because loading-state changes can arrive while the fragment is
        // detaching, and show needs a live activity.
        if (getActivity() != null && isAdded()) {
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.setCancelable(false);
            progressDialogFragment.show(getActivity().getSupportFragmentManager(), "progressDialog");
        } else {
            Log.e("Dialog-Activity", ": null");
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null && isAdded()) {
            // The dialog is found by the same "progressDialog" tag used in showProgressDialog.
            ProgressDialogFragment progressDialogFragment =
                    (ProgressDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("progressDialog");
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }
        } else {
            Log.e("Dialog-Activity", ": null");
        }
    }

    public void showImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A cancelable dialog; each button dismisses it right after starting the camera, the
        // gallery or the permission request.
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_select_image, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btnCamera = dialogView.findViewById(R.id.btnCamera);
        Button btnGallery = dialogView.findViewById(R.id.btnGallery);

        btnCamera.setOnClickListener(view -> {

            openCamera();
            dialog.dismiss();
        });

        btnGallery.setOnClickListener(view -> {

            openGallery();
            dialog.dismiss();
        });
    }

    /**
     * On Yes the current rows are saved first so that reading "ListSubStore" back below already
     * includes them; the five lists are then joined in a fixed order into one submission.
     */
    public void showSubmitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.custom_layout_for_submit, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btnNo = dialogView.findViewById(R.id.btnNo);
        Button btnYes = dialogView.findViewById(R.id.btnYes);

        btnNo.setOnClickListener(view -> dialog.dismiss());

        btnYes.setOnClickListener(view -> {

            // Save the Current List
            Helper.saveArrayList(itemModelList, "ListSubStore", getActivity());

            // Locations and Department
            int locSiteId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "locationSiteId", getActivity()));
            // Like locationSiteId above, these preferences must already hold integer text; a
            // missing or non-numeric value makes parseInt throw, and nothing is submitted.
            int unitId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "unitId", getActivity()));
            int departId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "departId", getActivity()));
            int floorsId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "floorId", getActivity()));

            // Items of all steps
            List<ItemModel> data = new ArrayList<>();

            // addAll needs a non-null list, so each of these four lists must have been saved
            // before this point.
            data.addAll(Helper.getArrayList("ListCutting", getActivity()));
            data.addAll(Helper.getArrayList("ListStitching", getActivity()));
            data.addAll(Helper.getArrayList("ListChecking", getActivity()));
            data.addAll(Helper.getArrayList("ListPacking", getActivity()));
            data.addAll(Helper.getArrayList("ListSubStore", getActivity()));

            String user = Preference.getMyStringPref("Quality-Control", "LogInUser", getActivity());

            QualityControl qualityControl = new QualityControl(user, locSiteId, unitId, departId, floorsId, data);
            // The outcome comes back through the loading, error and user observers registered in
            // initializeLayout, not through this call.
            homeViewModel.saveQualityControlData(qualityControl);

            // The dialog closes at once, without waiting for the save to finish.
            dialog.dismiss();

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This reference is valid only between onAttach and onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference after detaching.
        mContext = null;
    }
}
