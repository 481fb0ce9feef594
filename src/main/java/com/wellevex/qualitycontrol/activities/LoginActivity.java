/*
 * Checks the typed credentials locally, then hands them to LoginViewModel and reacts to its two
 * observed results: error text is shown as a toast as is, and the authenticated flag either stores
 * the email and moves on or shows a failure message.
 */
package com.wellevex.qualitycontrol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.helper.Helper;
import com.wellevex.qualitycontrol.helper.Preference;
import com.wellevex.qualitycontrol.viewmodels.LoginViewModel;

/**
 * The launcher: signs the user in and opens HomeActivity. The email is kept under
 * Helper.logInUser, where the submitted report takes its user from.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etEmail, etPassword;
    LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        Button signInButton = findViewById(R.id.btn_sign_in);

        // ViewModelProvider returns the same LoginViewModel after a configuration change, and
        // observers tied to this activity only receive values while it is started.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getErrorMessage().observe(this, errorMsg ->
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
        );
        loginViewModel.getAuthenticated().observe(this, isAuthenticated -> {
            if (isAuthenticated) {
                // The email is read from the field again when the result arrives, trimmed as on
                // submit.
                Preference.setMyStringPref(Helper.project_file, Helper.logInUser, this, etEmail.getText().toString().trim());
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes this screen, so Back from HomeActivity does not return to it.
                finish();
            } else {
                Toast.makeText(this, "Invalid email or password", Toast.LENGTH_SHORT).show();
            }
        });

        signInButton.setOnClickListener(v -> {
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString();
            // The checks run in order and the first failure shows its message without sending a
            // request. The password is not trimmed, while an email of only spaces trims to empty
            // and is rejected.
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show();
            } else if (!Helper.isValidEmail(email)) {
                Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            } else if (!Helper.isNetworkConnected(this)) {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
                loginViewModel.authenticateUser(email, password);
            }
        });
    }
}
