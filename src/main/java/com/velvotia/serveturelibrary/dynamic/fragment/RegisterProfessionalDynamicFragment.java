/*
 * Hosts an editable DynamicFieldFragment built from the registration manager's info, plus a next
 * button that moves the registration on. onCreate builds the child's manager and wires its
 * listener to the host screen, so uploads and removals go through IRegisterScreen. onViewCreated
 * then places the child in the layout. The button takes its enabled state and label from the
 * waiting state set by setNextButton, and a click goes through only when showErrors finds no
 * error. Activity results arrive here and are passed on to the child.
 */
package com.velvotia.serveturelibrary.dynamic.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Professional step of the registration: the typed or listed fields of the marketplace's
 * registration info, shown as an editable dynamic form. Its next button checks the form and hands
 * on to the screen's onNextButton. The argument "next_step_color" is a colour resource id.
 */
public class RegisterProfessionalDynamicFragment extends Fragment {

    /**
     * Created with this fragment, so getDynamicFragment and its manager exist before any view
     * does.
     */
    private final DynamicFieldFragment dynamicFragment = new DynamicFieldFragment();
    private IRegisterScreen screen;
    private Button nextButton;
    /** Set by setNextButton while the screen waits (e.g. for the branch search); the button is then disabled. */
    private boolean waiting;
    private String waitingText;

    public DynamicFieldFragment getDynamicFragment() {
        return dynamicFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IRegisterScreen; any other host fails this cast.
        screen = (IRegisterScreen) requireActivity();
        // The info list is copied before the fields are built from it.
        List<ProfileInfo> infos = new ArrayList<>(screen.getRegistrationManager().getRegistrationInfo());
        dynamicFragment.setDynamicFieldManager(new DynamicFieldManager(getContext(), DynamicFieldsFactory.createFromProfileInfo(infos), true));
        dynamicFragment.setListener(new DynamicFieldFragment.DynamicFragmentListener() {
            @Override
            public void setUriItem(Uri uri, String mime, int attributeId) {
                // The file is uploaded with the registration, under its field's name.
                screen.resolveUriAttribute(uri, nameOf(attributeId), attributeId);
            }

            @Override
            public void getS3AbsoluteUrl(String s3Key) {
            }

            @Override
            public void showMessage(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void removeFile(int attributeId) {
                screen.removeFile(attributeId);
            }
        });
    }

    /**
     * Looks up the name among the manager's fields; an id that no field has, such as 42, comes
     * back as "42".
     */
    private String nameOf(int attributeId) {
        for (DynamicField field : dynamicFragment.getDynamicFieldManager().getDynamicFields()) {
            if (field.getAttributeId() == attributeId) return field.getName();
        }
        return String.valueOf(attributeId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_professional_dynamic, container, false);
        nextButton = view.findViewById(R.id.register_dynamic_next_step);
        if (getArguments() != null && getArguments().containsKey("next_step_color")) {
            nextButton.setBackgroundColor(ContextCompat.getColor(requireContext(), getArguments().getInt("next_step_color")));
        }
        nextButton.setOnClickListener(v -> {
            // showErrors marks every failing field, and the screen moves on only when none fails.
            if (dynamicFragment.showErrors()) screen.onNextButton();
        });
        // Applies any waiting state that setNextButton set before the view existed.
        updateNextButton();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added only once, so a re-created view does not add the child a second time.
        if (!dynamicFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.register_dynamic_fields, dynamicFragment).commit();
        }
    }

    public void setNextButton(boolean show, String text) {
        waiting = show;
        waitingText = text;
        updateNextButton();
    }

    private void updateNextButton() {
        // The button does not exist before onCreateView; the state is kept and applied then.
        if (nextButton == null) return;
        nextButton.setEnabled(!waiting);
        // When not waiting, the label is LanguageManager's register_next string.
        nextButton.setText(waiting ? waitingText : LanguageManager.getInstance().getString(R.string.register_next));
    }

    /** The host hands every result on; file picks and list choices belong to the dynamic form. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on only while the child is attached, since its file handling calls
        // requireContext.
        if (dynamicFragment.isAdded()) dynamicFragment.onActivityResult(requestCode, resultCode, data);
    }
}
