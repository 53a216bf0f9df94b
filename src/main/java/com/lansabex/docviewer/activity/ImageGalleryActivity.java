/*
 * Hosts an ImageGalleryFragment full screen in the same layout as DocumentActivity, and passes all
 * launch extras on as its arguments.
 */
package com.lansabex.docviewer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansabex.docviewer.R;

/**
 * Activity ImageGalleryActivity.java.
 */

public class ImageGalleryActivity extends AppCompatActivity {

    /**
     * Override method onCreate.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        Fragment fragment = new ImageGalleryFragment();
        // The fragment reads the content id from these extras under the "documentId" key.
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added under DocumentFragment's tag, the same string ImageGalleryFragment
        // also uses.
        transaction.add(R.id.fl_fragment_fullscreen_area, fragment, DocumentFragment.TAG);
        transaction.commit();
    }

}
