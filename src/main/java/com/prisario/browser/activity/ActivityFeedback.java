/*
 * Runs the feedback screen. The user selects tag views, types a message and attaches images, and
 * FeedbackManager gathers all three before submit. The manager owns the shared category and image
 * lists: tag toggles rebuild the categories, and image picks or taps edit the image list, which is
 * then pushed back into AddPhotoAdapter. The submit button is enabled only while the message has
 * at least 5 non-whitespace characters. Activity results first go to the manager's image-pick
 * handling, then to its email-result check, which shows FinishActivityDialog. Only results neither
 * claims reach the superclass.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.OnItemClickListener;

import net.fast.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.list.AddPhotoAdapter;

import contact.ContactInfo;

import util.ActivityNavigator;
import util.AppConfig;
import app.util.ColorStateUtil;
import app.util.DensityUtils;
import util.Callbacks;
import app.util.ShapeUtils;
import app.util.StatusBarUtils;

import app.browser.BrowserUtils2;
import app.browser.FeedbackManager;

import app.settings.ThemeManager;

import app.dialog2.FinishActivityDialog;

public class ActivityFeedback extends WebBaseActivity {

    private RecyclerView feedbackList;
    private Toolbar toolbar;
    private TextView selectedTagsView;
    private TextView submitButton;
    private ViewGroup tagContainer;
    private EditText contentEdit;
    private AddPhotoAdapter imageAdapter;
    /**
     * Created in initView. It must exist before any listener below fires, because each of them
     * reads or changes its lists.
     */
    private FeedbackManager feedbackManager;

    /**
     * Receives a picked image Uri from handleImageResult. It appends the Uri to the manager's
     * list, re-sets the adapter from that list and scrolls to the last adapter position so the new
     * image is visible.
     */
    private final Callbacks.UriCallback imageAddListener = new Callbacks.UriCallback() {
        @Override
        public void onResult(Object result) {
            addImage((Uri) result);
        }

        public void addImage(Uri uri) {
            feedbackManager.getImages().add(uri);
            imageAdapter.setItems(feedbackManager.getImages());
            feedbackList.scrollToPosition(imageAdapter.getItemCount() - 1);
        }
    };

    private final TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only visible characters count. For example, "  hi there " has 7 and enables submit,
            // while "a b c d" has 4 and leaves it disabled.
            int len = countNonWhitespace(s);
            submitButton.setEnabled(len >= 5);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public int countNonWhitespace(CharSequence s) {
            // A null sequence counts as 0, which keeps submit disabled.
            if (s == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < s.length(); ++i) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    ++count;
                }
            }
            return count;
        }
    };

    private void submitFeedback() {
        // Only leading and trailing whitespace is trimmed. Inner spacing and line breaks reach the
        // manager unchanged.
        String content = contentEdit.getText().toString().trim();
        feedbackManager.setContent(content);
        feedbackManager.submit();
    }

    private void updateSelectedTags() {
        // The categories are rebuilt from scratch on every toggle, so deselected tags drop out.
        // The label follows child order: selecting "Crash" and "Slow" shows "#Crash #Slow ", with
        // a trailing space.
        feedbackManager.getCategories().clear();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tagContainer.getChildCount(); ++i) {
            TextView view = (TextView) tagContainer.getChildAt(i);
            if (view.isSelected()) {
                String tag = view.getText().toString();
                feedbackManager.getCategories().add(tag);
                sb.append("#");
                sb.append(tag);
                sb.append(" ");
            }
        }
        selectedTagsView.setText(sb.toString());
    }

    private final OnItemClickListener imageClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(Object data, View view, int position) {
            handleImageClick((Uri) data, view, position);
        }

        public void handleImageClick(Uri uri, View view, int position) {
            // The adapter's EMPTY_URI slot opens the image picker. Tapping any real image removes
            // it from the manager's list and refreshes the adapter.
            if (AddPhotoAdapter.EMPTY_URI.equals(uri)) {
                feedbackManager.pickImages();
            } else {
                feedbackManager.getImages().remove(uri);
                imageAdapter.setItems(feedbackManager.getImages());
            }
        }
    };

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void toggleTag(View v) {
        // Flipping the selected state comes first, because updateSelectedTags reads isSelected on
        // every child.
        v.setSelected(!v.isSelected());
        updateSelectedTags();
    }

    private void onSubmitClick(View v) {
        submitFeedback();
    }

    private static void scrollToBottom(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Launches the screen through ActivityNavigator rather than calling startActivity directly.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityFeedback.class);
        ActivityNavigator.startActivity(activity, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_page_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarInset(findViewById(R.id.activity_root));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_icon);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        // The builder chain gives the manager the app name, a fixed version string, the
        // file-provider authority from resources and the contact email.
        feedbackManager = new FeedbackManager(this)
                .setAppName(getString(R.string.app_name))
                .setAppVersion("5.8.1")
                .setAuthority(getString(R.string.fileProviderAuthority))
                .setEmail(ContactInfo.getEmail());

        selectedTagsView = (TextView) findViewById(R.id.selected_tags_view);
        tagContainer = (ViewGroup) findViewById(R.id.flow_feedback_tags);
        for (int i = 0; i < tagContainer.getChildCount(); ++i) {
            tagContainer.getChildAt(i).setOnClickListener(v -> toggleTag(v));
        }
        submitButton = (TextView) findViewById(R.id.submit_btn);
        // Submit starts disabled. Only contentWatcher turns it on once the text reaches 5 visible
        // characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        contentEdit = (EditText) findViewById(R.id.edit_text);
        contentEdit.addTextChangedListener(contentWatcher);
        feedbackList = (RecyclerView) findViewById(R.id.feedback_list);
        // The attached images scroll horizontally in a single row.
        feedbackList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageAdapter = new AddPhotoAdapter(getLayoutInflater());
        imageAdapter.setItems(null);
        imageAdapter.setClickListener(imageClickListener);
        feedbackList.setAdapter(imageAdapter);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posting delays fullScroll until the view has been laid out, so the scroll reaches the
        // real bottom of the content.
        scrollView.post(() -> scrollToBottom(scrollView));
    }

    @Override
    public int getBackgroundColor() {
        // The colors are ARGB: a nearly opaque dark gray at night and an opaque light gray by day.
        return ThemeManager.getInstance().isNightMode() ? 0xee111111 : 0xfff3f3f3;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // submitButton and tagContainer are null until initView assigns them, so these checks skip
        // their styling if applyTheme runs earlier.
        if (submitButton != null) {
            submitButton.setBackground(ColorStateUtil.createPressedDrawable(BrowserUtils2.createButtonBackground(), BrowserUtils2.createRippleMask()));
            submitButton.setTextColor(ColorStateUtil.createTextColorStateList(0xffffffff, 0x80ffffff));
        }
        boolean night = ThemeManager.getInstance().isNightMode();
        if (tagContainer != null) {
            int normalColor = ThemeManager.getInstance().getMajorTextColor();
            int selectedColor = ThemeManager.getInstance().getAccentColor();
            for (int i = 0; i < tagContainer.getChildCount(); ++i) {
                View view = tagContainer.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ColorStateUtil.createIconTintList(normalColor, 0xffffffff));
                    float radius = DensityUtils.dpToPx(view.getContext(), 10.0f);
                    // Unselected tags get a faint, low-alpha fill, white-based at night and
                    // black-based by day. Selected tags use the theme accent color, and all
                    // corners have a 10dp radius.
                    Drawable normal = ShapeUtils.createRoundedDrawable(night ? 0x1affffff : 0x8000000, night ? 0x33ffffff : 0x26000000, radius);
                    Drawable selected = ShapeUtils.createRoundedDrawable(selectedColor, 0x33ffffff, radius);
                    view.setBackground(ColorStateUtil.createSelectorDrawable(normal, selected, null));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppConfig.debugMode) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // Image-pick results are handled first, and a handled result stops here without reaching
        // the superclass.
        if (feedbackManager.handleImageResult(requestCode, resultCode, data, imageAddListener)) {
            return;
        }
        if (feedbackManager.isEmailResult(requestCode, resultCode, data)) {
            // Posted rather than shown here, so the dialog is added after the screen has resumed.
            contentEdit.post(() -> FinishActivityDialog.newInstance().show(getSupportFragmentManager(), null));
            return;
        }
        // Only results that neither the image handler nor the email check claims reach the base
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
