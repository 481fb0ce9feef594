package com.wellevex.qualitycontrol.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.fragments.HomeFragment;

/**
 * Hosts the selection screen and the five process screens, one at a time.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After a configuration change the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            navigateToFragment(new HomeFragment(), false);
        }
    }

    /**
     * Puts fragment in place of the one shown; with addToBackStack, Back brings the old one again.
     */
    public void navigateToFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
