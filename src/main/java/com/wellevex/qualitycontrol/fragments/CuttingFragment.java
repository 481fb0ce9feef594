/*
 * Runs the cutting step of a quality-control flow: a list of step rows (ItemModel) shown by
 * ItemStepsAdapter, plus a horizontal strip of images that belong to the screen as a whole. Rows
 * are restored from Helper storage under "ListCutting" or seeded with six defaults, and the Next
 * button saves them back before moving to StitchingFragment. Images come from the camera or
 * gallery after EasyPermissions checks. A result launcher then compresses the image on a worker
 * thread and stores the bytes, on the UI thread, either in the strip or in one row.
 * selectedPosition is the shared state: it is set before a picker dialog opens and read when the
 * result arrives, so it must be set first.
 */
package com.wellevex.qualitycontrol.fragments;

import android.Manifest;
import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.activities.HomeActivity;
import com.wellevex.qualitycontrol.adapters.ImageAdapter;
import com.wellevex.qualitycontrol.adapters.ItemStepsAdapter;
import com.wellevex.qualitycontrol.helper.Helper;
import com.wellevex.qualitycontrol.models.QualityControlProcessStep;
import com.wellevex.qualitycontrol.utils.ImageSelectionListener;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;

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

public class CuttingFragment extends Fragment implements EasyPermissions.PermissionCallbacks,ImageSelectionListener {
    /**
     * Absolute path of the newest temp file made by createImageFile; cameraLauncher reads the
     * photo back from here.
     */
    String filePath = "no_pic";
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;
    /**
     * Compressed JPEG bytes for the screen-level strip; the same instance is handed to
     * imageAdapter, so each change here needs a notify call.
     */
    ArrayList<byte[]> imageList = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView imageRecyclerView;
    EditText etPercentage, etRemarks;
    ImageButton imagePicker, deleteImage;
    Button nextButton;
    ItemStepsAdapter adapter;
    ImageAdapter imageAdapter;
    ArrayList<QualityControlProcessStep> qualityControlProcessStepList = new ArrayList<>();
    /**
     * The same list instance backs ItemStepsAdapter, so it is refilled with clear/addAll rather
     * than replaced.
     */
    List<ItemModel> itemModelList = new ArrayList<>();
    /**
     * Row index that the next picked image is written to; -1 means the image goes to imageList
     * instead.
     */
    private int selectedPosition = -1;
    private int deletePosition = -1;
    public CuttingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cutting, container, false);
        initializeLayout(view);
        // Rows saved by an earlier Next press are restored; the clear keeps rows from doubling if
        // this view is built again on the same fragment instance.
        if (Helper.getArrayList("ListCutting",getActivity()) != null) {
            itemModelList.clear();
            itemModelList.addAll(Helper.getArrayList("ListCutting", getActivity()));

            if (itemModelList != null) {
                adapter = new ItemStepsAdapter(getActivity(), itemModelList,this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            } else {
                for (int item = 1; item < 7; item++) {
                    itemModelList.add(new ItemModel(1, item, 0, "0",
                            "",0,null,null));
                }
                adapter = new ItemStepsAdapter(getActivity(), itemModelList,this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }
        } else {
            // With nothing saved, six default rows are made, with the loop value 1 to 6 as the
            // second argument (item < 7 stops after 6).
            for (int item = 1; item < 7; item++) {
                itemModelList.add(new ItemModel(1, item, 0, "0",
                        "",0,null,null));
            }

            adapter = new ItemStepsAdapter(getActivity(), itemModelList,this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

        imageAdapter = new ImageAdapter(imageList, getActivity());
        imageRecyclerView.setAdapter(imageAdapter);
        // Rows, including image bytes set by the launchers, are saved under "ListCutting" before
        // navigating, so they come back the next time this screen is built; nothing happens unless
        // the host is HomeActivity.
        nextButton.setOnClickListener(v->{

            if(getActivity() instanceof HomeActivity){
                Helper.saveArrayList(itemModelList,"ListCutting",getActivity());
                ((HomeActivity) requireActivity()).navigateToFragment(new StitchingFragment(),true);

            }
        });
        imagePicker.setOnClickListener(v -> {
            // -1 sends the image to the fragment-level strip (imageList), not to a row.
            selectedPosition = -1;
            showAlertDialog(view);
        });
        // Removes only the most recently added strip image; on an empty list it just prints, and
        // the adapter is refreshed either way.
        deleteImage.setOnClickListener(v -> {
            if (!imageList.isEmpty()) {
                imageList.remove(imageList.size() - 1);
            } else {
                System.out.println("The list is empty");
            }
            imageAdapter.notifyDataSetChanged();
        });
        return view;
    }
    /**
     * Must run before the adapters are attached in onCreateView, since it fills the view fields
     * they use.
     */
    private void initializeLayout(View view) {
        etPercentage = view.findViewById(R.id.et_percentage);
        etRemarks = view.findViewById(R.id.et_remarks);
        imagePicker = view.findViewById(R.id.image_picker);
        deleteImage = view.findViewById(R.id.delete_image);
        nextButton = view.findViewById(R.id.btn_next);
        recyclerView = view.findViewById(R.id.recycler_view_cutting);
        imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Shows the camera/gallery/cancel chooser; setCancelable(false) means it closes only through
     * one of its three options, each of which dismisses it first.
     */
    public void showAlertDialog(View view) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_layout, viewGroup, false);
        builder.setCancelable(false);
        builder.setView(dialogView);

        TextView camera, gallery, cancel;
        camera = dialogView.findViewById(R.id.txt_camera);
        gallery = dialogView.findViewById(R.id.txt_gallery);
        cancel = dialogView.findViewById(R.id.txt_cancel);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the custom layout's own background show as the
        // dialog's shape.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openCamera();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                openGallery();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @AfterPermissionGranted(CAMERA_REQUEST)
    public void openCamera() {
        if (hasCameraPermission()) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                } catch (IOException ignored) {
                }
                // If the temp file could not be created, the IOException is swallowed above and no
                // camera is launched.
                if (imageFile != null) {
                    // The authority string must match a FileProvider declared in the app manifest,
                    // or getUriForFile throws; the camera writes the full-size photo to this URI.
                    Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.wellevex.qualitycontrol", imageFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    cameraLauncher.launch(takePictureIntent);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Camera app not found", Toast.LENGTH_SHORT).show();
            }
        } else {

            String[] permissions;
            // The requested set must equal the set checked in hasCameraPermission, or the check
            // would still fail after the user grants everything; on API 33+ READ_MEDIA_IMAGES
            // stands in for the storage permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
            } else {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            }
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CAMERA_REQUEST, permissions);
        }
    }

    /**
     * Same permission-then-launch pattern as openCamera, keyed on GALLERY_REQUEST; the picked
     * image comes back through imagePickerLauncher.
     */
    @AfterPermissionGranted(GALLERY_REQUEST)
    public void openGallery() {
        if (hasGalleryPermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imagePickerLauncher.launch(intent);
        } else {

            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery), GALLERY_REQUEST, permissions);
        }
    }

    /**
     * Must list the same permissions that openGallery requests.
     */
    private boolean hasGalleryPermission() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return EasyPermissions.hasPermissions(requireActivity(), permissions);
    }

    /**
     * Must list the same permissions that openCamera requests.
     */
    private boolean hasCameraPermission() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        } else {

            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        return EasyPermissions.hasPermissions(requireActivity(), permissions);
    }

    /**
     * Creates a uniquely named JPEG_<timestamp>_…jpg in the app's external Pictures directory and
     * records its path in filePath as a side effect, which cameraLauncher relies on.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        filePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Registered as a field initializer so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri selectedImageUri = result.getData().getData();
            // The row (-1 for the fragment-level picker) and the activity are taken now, since
            // another row may be selected, or the fragment left, while the image compresses.
            int position = selectedPosition;
            Activity activity = requireActivity();
            if (selectedImageUri != null) {
                // The third argument 60 caps the result at 60 × 1024 = 61440 bytes.
                uriToByteArrayAsync(
                        getContext(),
                        selectedImageUri,
                        60,
                        compressedBytes -> {
                            // The callbacks run on the worker thread, so list and adapter changes
                            // are posted to the UI thread.
                            activity.runOnUiThread(() -> {
                                if (position == -1) {
                                    imageList.add(compressedBytes);
                                    imageAdapter.notifyDataSetChanged();
                                    return;
                                }
                                // The row's image is set both as single bytes and as a one-element
                                // list, replacing any image the row had rather than adding to it.
                                itemModelList.get(position).setImageUri(compressedBytes);

                                List<byte[]> imageArrayList = new ArrayList<>();
                                imageArrayList.add(compressedBytes);
                                itemModelList.get(position).setImageArrayList(imageArrayList);
                                adapter.notifyItemChanged(position);
                            });

                        },
                        error -> {
                            activity.runOnUiThread(() -> {

                                Toast.makeText(activity, "Error compressing image: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            });                        }
                );
            }
        }
    });

    /**
     * Only a taken photo is stored: if the camera was cancelled, the temp file at filePath is
     * empty and nothing is read.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The photo was written to filePath, so it is read from there rather than from the result intent
        Uri uri = Uri.fromFile(new File(filePath));
        // Captured before the result check for the same reason as in imagePickerLauncher: the
        // selection may change while compression runs.
        int position = selectedPosition;
        Activity activity = requireActivity();
        // A cancelled capture leaves the temp file empty, so nothing is read or stored.
        if (result.getResultCode() == Activity.RESULT_OK) {
            uriToByteArrayAsync(
                    getContext(),
                    uri,
                    60,
                    compressedBytes -> {
                        activity.runOnUiThread(() -> {
                            if (position == -1) {
                                imageList.add(compressedBytes);
                                imageAdapter.notifyDataSetChanged();
                                return;
                            }
                            itemModelList.get(position).setImageUri(compressedBytes);

                            List<byte[]> imageArrayList = new ArrayList<>();
                            imageArrayList.add(compressedBytes);
                            itemModelList.get(position).setImageArrayList(imageArrayList);
                            adapter.notifyItemChanged(position);
                        });

                    },
                    error -> {
                        activity.runOnUiThread(() -> {

                            Toast.makeText(activity, "Error compressing image: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
            );
        }
    });

    /**
     * Finds, by binary search over JPEG quality 10..100, the highest quality whose output fits
     * maxSizeKb × 1024 bytes, then passes those bytes to onSuccess. Both callbacks run on a new
     * thread, not the UI thread. Example with a 61440 limit where quality 70 or lower fits: 100
     * too big → 54 fits → 77 too big → 65 fits → 71 too big → 68 → 69 → 70 fit, and the loop ends
     * with 70.
     */
    public void uriToByteArrayAsync(Context context, Uri uri, final int maxSizeKb, Consumer<byte[]> onSuccess, Consumer<Exception> onError) {
        new Thread(() -> {
            try {
                final int MAX_SIZE = maxSizeKb * 1024;  // Max size in bytes
                Bitmap originalBitmap;

                // openInputStream can throw FileNotFoundException, an IOException, which reaches
                // onError below.
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    originalBitmap = BitmapFactory.decodeStream(inputStream);
                }

                // decodeStream returns null for data it cannot decode; this is turned into an
                // IOException so the caller gets onError.
                if (originalBitmap == null) {
                    throw new IOException("Failed to decode image from URI.");
                }

                // Compress the bitmap
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int quality = 100;
                int minQuality = 10;
                int maxQuality = 100;

                // After the loop, minQuality is maxQuality + 1, so quality = (2·max + 1)/2 = max,
                // the highest quality that fit.
                while (minQuality <= maxQuality) {
                    outputStream.reset(); // Clear previous output
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                    // If quality 100 fits on the first pass, minQuality becomes 101 and the loop
                    // ends at once, keeping that encoding.
                    if (outputStream.size() <= MAX_SIZE) {
                        // Compressed image is within the size limit
                        minQuality = quality + 1;
                    } else {
                        // Compression quality is too high, reduce it
                        maxQuality = quality - 1;
                    }
                    quality = (minQuality + maxQuality) / 2;
                }
                // The final pass may have been too big; encode again at the quality that fit.
                if (outputStream.size() > MAX_SIZE) {
                    outputStream.reset();
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }

                // Return the final compressed image as a byte array
                onSuccess.accept(outputStream.toByteArray());

            } catch (IOException e) {
                onError.accept(e);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a "don't ask again" denial opens the app settings screen; an ordinary denial does
        // nothing, and the user can tap again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Called by ItemStepsAdapter through ImageSelectionListener; the row is recorded before the
     * dialog so the launcher result lands on that row.
     */
    @Override
    public void onSelectImage(int position) {
        selectedPosition = position;
        showImageDialog();


    }

    /**
     * Clears both image fields only when the row's list is non-null and non-empty; a row with a
     * null list is left unchanged.
     */
    @Override
    public void onDeleteImage(int position) {
        deletePosition = position;
        if (itemModelList.get(deletePosition).getImageArrayList() != null) {
            if (!itemModelList.get(deletePosition).getImageArrayList().isEmpty()) {
                itemModelList.get(deletePosition).setImageArrayList(null);
                itemModelList.get(deletePosition).setImageUri(null);
                adapter.notifyItemChanged(deletePosition);
            }
        }
    }

    /**
     * Checks run from SubStore up to Cutting, so the toast names the first unrated process in flow
     * order. Example: stitching = 0 and packing = 0 gives "Please rate Stitching Process." Any
     * zero rating returns false, with a single toast.
     */
    public boolean isValidate(int cuttingRating,int stitchingRating,int checkingRating,int packingRating,int subStoreRating) {

        boolean result = true;
        String message = "";


        if (subStoreRating==0) {
            message = "Please rate SubStore Process.";
            result = false;
        }
        if (packingRating==0) {
            message = "Please rate Packing Process.";
            result = false;
        }
        if (checkingRating==0) {
            message = "Please rate Checking Process.";
            result = false;
        }
        if (stitchingRating==0) {
            message = "Please rate Stitching Process.";
            result = false;
        }
        if (cuttingRating==0) {
            message = "Please rate Cutting Process.";
            result = false;
        }

        if (!result) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        }

        return result;
    }
    /**
     * Cancelable chooser used for row images; unlike showAlertDialog it launches first and then
     * dismisses.
     */
    public void showImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_select_image, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button btnCamera = dialogView.findViewById(R.id.btnCamera);
        Button btnGallery = dialogView.findViewById(R.id.btnGallery);


        btnCamera.setOnClickListener(v -> {

            // openCamera may start a permission request instead of the camera; the dialog is
            // dismissed in either case, and selectedPosition keeps the row for when the flow
            // resumes.
            openCamera();
            dialog.dismiss();
        });

        btnGallery.setOnClickListener(v -> {
            openGallery();
            dialog.dismiss();

        });
    }
}
