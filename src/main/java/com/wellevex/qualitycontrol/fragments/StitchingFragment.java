/*
 * Runs the stitching step of a quality check as six step rows plus a strip of loose images, saving
 * the rows before opening the next step screen. Rows are reloaded from Helper's stored list when
 * one exists and built fresh otherwise. A row tap (onSelectImage) or the image button sets
 * selectedPosition and opens a camera-or-gallery dialog that ends in one of two result launchers.
 * Each launcher compresses the image off the UI thread with uriToByteArrayAsync, then stores the
 * bytes in the captured row, or in imageList when that position is -1. EasyPermissions handles
 * permission requests and calls openCamera or openGallery again after a grant.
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

/**
 * Stitching step screen: a list of step rows, each able to hold one compressed image, saved under
 * "ListStitching" when moving on to CheckingFragment.
 */
public class StitchingFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        ImageSelectionListener {


    EditText etPercentage, etRemarks;
    ImageButton imagePicker, deleteImage;
    /**
     * Set by createImageFile to the newest temp file and read by cameraLauncher to load the photo,
     * so it must be set before the camera starts; "no_pic" lasts only until the first file is
     * made.
     */
    String filePath = "no_pic";
    Button nextButton;
    RecyclerView recyclerView, imageRecyclerView;
    /**
     * Rows behind ItemStepsAdapter, which is notified after each change to an element. The field
     * is kept across view rebuilds, hence the clear in onCreateView.
     */
    List<ItemModel> itemModelList = new ArrayList<>();
    ItemStepsAdapter adapter;
    ImageAdapter imageAdapter;
    /**
     * selectedPosition names the row for the next image, or -1 for imageList; onSelectImage and
     * the image button write it, the launchers read it. deletePosition holds the row inside
     * onDeleteImage.
     */
    private int selectedPosition = -1, deletePosition = -1;
    private static final int CAMERA_REQUEST = 102;
    private static final int GALLERY_REQUEST = 202;
    /**
     * JPEG bytes for the screen's own horizontal strip, shown by imageAdapter; held only in memory
     * and not in the list saved on Next.
     */
    ArrayList<byte[]> imageList = new ArrayList<>();

    public StitchingFragment() {
        // Required empty public constructor
    }


    /**
     * Can run again on the same instance after Back returns from the next screen, since that
     * navigation was added to the back stack; the view fields are then rebound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stitching, container, false);
        initializeLayout(rootView);

        // A list saved under "ListStitching" restores earlier entries. Without one, six rows are
        // built with the second argument running 1 through 6.
        if(Helper.getArrayList(Helper.listStitching,getActivity()) != null){
            // The field still holds the earlier rows after a back-stack return; without the clear,
            // the stored rows would be appended behind them.
            itemModelList.clear();
            itemModelList.addAll(Helper.getArrayList(Helper.listStitching,getActivity()));
            if(itemModelList != null){
                // The third argument is this fragment, whose onSelectImage and onDeleteImage
                // implement ImageSelectionListener.
                adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }else {
                for (int i = 1; i < 7; i++) {
                    ItemModel model = new ItemModel(2, i, 0.0,"0", "", 0,
                            null,null);
                    itemModelList.add(model);
                }
                adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }
        }else {
            for (int i = 1; i < 7; i++) {
                ItemModel model = new ItemModel(2, i, 0.0,"0", "", 0,
                        null,null);
                itemModelList.add(model);
            }
            adapter = new ItemStepsAdapter(getActivity(), itemModelList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

        // imageAdapter is built over imageList, and each later change to that list is followed by
        // notifyDataSetChanged.
        imageAdapter = new ImageAdapter(imageList,getActivity());
        imageRecyclerView.setAdapter(imageAdapter);

        // Writes only the rows, under Helper.listStitching, and only with a HomeActivity host;
        // otherwise the tap does nothing. Back then returns here and reloads the rows just saved.
        nextButton.setOnClickListener(v -> {
            if (getActivity() instanceof HomeActivity) {
                Helper.saveArrayList(itemModelList,Helper.listStitching,getActivity());
                ((HomeActivity) requireActivity()).navigateToFragment(new CheckingFragment(), true);
            }
        });

        imagePicker.setOnClickListener(view -> {
            // -1 sends the image to the screen's own strip (imageList), not to a row.
            selectedPosition = -1;
            showAlertDialog(rootView);
        });
        // Drops the last strip image; on an empty strip it only prints a message before the
        // refresh.
        deleteImage.setOnClickListener(view -> {
            if (!imageList.isEmpty()) {
                imageList.remove(imageList.size()-1);
            } else {
                System.out.println("The list is empty");
            }
            imageAdapter.notifyDataSetChanged();
        });

        return rootView;
    }
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the view fields that onCreateView uses right after this call. The strip gets a
     * horizontal layout manager; the rows get theirs in onCreateView.
     */
    private void initializeLayout(View rootView) {
        etPercentage = rootView.findViewById(R.id.et_percentage);
        etRemarks = rootView.findViewById(R.id.et_remarks);
        imagePicker = rootView.findViewById(R.id.image_picker);
        deleteImage = rootView.findViewById(R.id.delete_image);
        nextButton = rootView.findViewById(R.id.btn_next);
        recyclerView = rootView.findViewById(R.id.recycler_view_stitching);
        imageRecyclerView = rootView.findViewById(R.id.imageRecyclerView);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * After a "don't ask again" denial the system shows no further prompt, so the settings dialog
     * leads to the app's settings page; an ordinary denial changes nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    /**
     * Camera, gallery or cancel dialog for the strip's image button, separate from the rows'
     * showImageDialog.
     */
    public void showAlertDialog(View rootView) {
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_layout, viewGroup, false);

        // Not cancelable: Back and outside taps are ignored, and only one of the three texts
        // closes it.
        builder.setCancelable(false);
        builder.setView(dialogView);

        TextView cameraText = dialogView.findViewById(R.id.txt_camera);
        TextView galleryText = dialogView.findViewById(R.id.txt_gallery);
        TextView cancelText = dialogView.findViewById(R.id.txt_cancel);

        final AlertDialog alertDialog = builder.create();
        // The transparent window background leaves only the inflated layout's own background
        // visible; requireNonNull throws when there is no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the chosen flow starts, since that flow may show
                // a permission prompt.
                alertDialog.dismiss();
                openCamera();
            }
        });

        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                openGallery();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Decodes the image at uri and searches for a JPEG encoding within maxSizeKB kilobytes, on a
     * new thread for each call. Both callbacks run on that worker thread, so callers post UI work
     * themselves, as the launchers do with runOnUiThread. Only IOException goes to onError.
     */
    public void uriToByteArrayAsync(Context context, Uri uri, int maxSizeKB,
                                    Consumer<byte[]> onSuccess, Consumer<Exception> onError) {
        new Thread(() -> {
            try {
                int maxSizeBytes = maxSizeKB * 1024; // Convert KB to bytes

                // Decode the image into a Bitmap
                Bitmap bitmap;
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    // Without decode options the whole image is loaded at full resolution; the
                    // search only lowers JPEG quality, never the pixel size. Data that cannot be
                    // decoded gives null.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmap == null) {
                    throw new IOException("Failed to decode image from URI.");
                }

                // Compress the image iteratively to meet the size requirement
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int quality = 100;
                int low = 10, high = 100;
                // Binary search over JPEG quality 10..100 for the highest setting whose output
                // fits maxSizeBytes. Each pass re-encodes the whole bitmap into the reset stream.
                // The loop ends when low passes high, with quality at high, the highest setting
                // that fit. Example at 61440 bytes: 100 too big gives 54, 54 fits gives 77, and
                // so on.
                while (low <= high) {
                    byteArrayOutputStream.reset(); // Reset the output stream
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                    if (byteArrayOutputStream.size() > maxSizeBytes) {
                        high = quality - 1; // Go lower in quality
                    } else {
                        low = quality + 1; // Go higher in quality
                    }
                    quality = (low + high) / 2; // Adjust quality
                }
                // The final pass may have been too big; encode again at the quality that fit.
                if (byteArrayOutputStream.size() > maxSizeBytes) {
                    // When quality 10 is still too big, passes at 100, 54, 31, 20, 14, 11 and 10
                    // all fail, high drops to 9 and quality to (10 + 9) / 2 = 9; this re-encode
                    // then runs at 9, and the bytes are handed on even if they still exceed
                    // maxSizeBytes.
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                }

                // Return the compressed byte array in the success callback
                byte[] compressedBytes = byteArrayOutputStream.toByteArray();
                onSuccess.accept(compressedBytes);
            } catch (IOException e) {
                // Pass exceptions to the error callback
                onError.accept(e);
            }
        }).start();
    }
    /**
     * API 33 (TIRAMISU) and above check READ_MEDIA_IMAGES only; older versions check read and
     * write external storage. The result is true only if every listed permission is held.
     */
    private boolean hasGalleryPermission() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return EasyPermissions.hasPermissions(requireActivity(), perms);
    }

    /**
     * The gallery set plus CAMERA, so taking a photo also requires the media or storage
     * permissions.
     */
    private boolean hasCameraPermission() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        } else {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        return EasyPermissions.hasPermissions(requireActivity(), perms);
    }

    /**
     * Creates an empty file in the app's external Pictures folder for the camera's output and
     * stores its path in filePath. The generated part createTempFile inserts before ".jpg" keeps
     * names distinct for photos taken within the same second.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        filePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Launches the camera when the permissions are held, otherwise requests them; EasyPermissions
     * calls this method again through CAMERA_REQUEST after a grant.
     */
    @AfterPermissionGranted(CAMERA_REQUEST)
    public void openCamera() {
        if (hasCameraPermission()) {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                }
                // A failed file creation leaves photoFile null, so the camera is not started and
                // no message appears.
                if (photoFile != null) {
                    // The authority has to match a FileProvider the app declares, covering this
                    // folder, or getUriForFile throws IllegalArgumentException. EXTRA_OUTPUT tells
                    // the camera app to write the full photo to this URI.
                    Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.wellevex.qualitycontrol", photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // With no app for image capture this throws ActivityNotFoundException, caught
                    // below with a toast.
                    cameraLauncher.launch(cameraIntent);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Camera app not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Keep these arrays equal to those in hasCameraPermission; a request for fewer
            // permissions would be granted yet fail the check on the call back, and the request
            // would repeat.
            String[] perms;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
            } else {
                perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            }
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CAMERA_REQUEST, perms);
        }
    }

    /**
     * Mirrors openCamera but opens the system image picker; after a grant the call returns through
     * GALLERY_REQUEST.
     */
    @AfterPermissionGranted(GALLERY_REQUEST)
    public void openGallery() {
        if (hasGalleryPermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imagePickerLauncher.launch(intent);
        } else {
            String[] perms;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery), GALLERY_REQUEST, perms);
        }
    }
    /**
     * Created in a field initialiser so the registration happens before the fragment is created,
     * which registerForActivityResult requires. A cancelled pick or missing data is ignored.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            // The row and the activity are taken now: another row may be selected, or the screen
            // left, while the image compresses. -1 means the screen's own picker asked for it.
            int position = selectedPosition;
            // requireActivity throws if the fragment has been detached by the time the result
            // comes in.
            Activity activity = requireActivity();
            if (uri != null) {
                // Targets 60 KB; success and error both arrive on the worker thread and switch to
                // the UI thread before changing lists or adapters.
                uriToByteArrayAsync(getContext(), uri, 60, byteArray -> {
                    activity.runOnUiThread(() -> {
                        if (position == -1) {
                            imageList.add(byteArray);
                            imageAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Replaces the row's image rather than adding one: the byte field and a
                        // fresh one-element list both get the new bytes, and only that row is
                        // redrawn.
                        itemModelList.get(position).setImageUri(byteArray);
                        List<byte[]> imageArrayList = new ArrayList<>();
                        imageArrayList.add(byteArray);
                        itemModelList.get(position).setImageArrayList(imageArrayList);
                        adapter.notifyItemChanged(position);
                    });
                }, error -> {
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "Error compressing image: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                });
            }
        }
    });

    /**
     * The camera gives back no URI, so the photo is loaded from filePath, the file created just
     * before launch; nothing is read if the capture was cancelled.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Build a URI for the file the camera wrote the photo to
        Uri uri= Uri.fromFile(new File(filePath));
        int position = selectedPosition;
        Activity activity = requireActivity();

        // Only a taken photo is stored: in the selected row, or in imageList for -1
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Same flow as the picker result: compress to 60 KB, then update the row or imageList
            // on the UI thread.
            uriToByteArrayAsync(getContext(), uri, 60, byteArray -> {
                activity.runOnUiThread(() -> {
                    if (position == -1) {
                        imageList.add(byteArray);
                        imageAdapter.notifyDataSetChanged();
                        return;
                    }
                    itemModelList.get(position).setImageUri(byteArray);
                    List<byte[]> imageArrayList = new ArrayList<>();
                    imageArrayList.add(byteArray);
                    itemModelList.get(position).setImageArrayList(imageArrayList);
                    adapter.notifyItemChanged(position);
                });
            }, error -> {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "Error compressing image: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });
            });
        }
    });
    /**
     * Receives a row's position, keeps it for the launchers and offers camera or gallery.
     */
    @Override
    public void onSelectImage(int position) {
        selectedPosition = position;
        // Show the dialog for camera or gallery selection
        showImageDialog();
    }

    /**
     * Empties both image fields of the row and redraws it; rows whose image list is null or empty
     * are left alone.
     */
    @Override
    public void onDeleteImage(int position) {
        deletePosition = position;
        if (itemModelList.get(deletePosition).getImageArrayList() != null && !itemModelList.get(deletePosition).getImageArrayList().isEmpty()) {
            itemModelList.get(deletePosition).setImageArrayList(null);
            itemModelList.get(deletePosition).setImageUri(null);
            adapter.notifyItemChanged(deletePosition);
        }
    }

    /**
     * Dialog for row images. It can be cancelled, and cancelling keeps selectedPosition on this
     * row until the next tap changes it.
     */
    public void showImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_select_image, null);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        Button btnCamera = dialogView.findViewById(R.id.btnCamera);
        Button btnGallery = dialogView.findViewById(R.id.btnGallery);

        // The flow starts before the dismiss here, the reverse of showAlertDialog; the dialog
        // closes either way.
        btnCamera.setOnClickListener(v -> {
            openCamera();
            dialog.dismiss();
        });

        btnGallery.setOnClickListener(v -> {
            openGallery();
            dialog.dismiss();
        });
    }
}
