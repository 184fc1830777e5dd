/*
 * Home screen of the app: onCreate loads AppConfig, builds feature cards into cardListLayout with
 * CardBuilder, adds several of them only when their AppConfig flags are on, and registers this
 * activity as their shared click listener. onClick compares the clicked view against the stored
 * card fields and starts the matching activity. The exam card may instead prepare
 * ButtonStateHolder.currentContent and go straight to SubjectActivity. Around the cards it sets up
 * the toolbar, a navigation drawer with a profile header and menu, a horizontal card list from
 * AppConfig.cardItems, and an info link. A notification badge is redrawn from counts observed on
 * FlagViewModel, and onResume refreshes the Pro card and the drawer header.
 */
package com.gallatec.qualera;

import ui.CardBuilder;
import app.quiz2.DialogUtils;
import app.quiz2.OptionsMenuHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.qualera.db.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cards.CardItem;
import cards.CardListAdapter;

import app.helpers.AppConfig;
import helpers.AppUtils;
import app.helpers.BitmapLoader;
import app.helpers.ButtonStateHolder;
import app.helpers.FileUtils;
import helpers.ImageUtils;
import helpers.PermissionRequester;
import helpers.Term;

import app.lecture.QuizLauncher;

import app.exam.AppConfigs;

import quiz.ContentInfo;
import quiz.FlagViewModel;

/**
 * Acts as the single click listener for every card and for the notification icon, and also as the
 * drawer's item listener, so onClick tells views apart by comparing them with the fields below.
 */
public class StartActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View navHeader;
    Menu menu;
    ImageView notificationIcon;
    FlagViewModel viewModel;
    PermissionRequester permissionRequester;
    /**
     * Each card field stays null until onCreate builds or finds that card, and cards whose
     * AppConfig flag is off stay null; since onClick compares the clicked view by reference, a
     * null field matches no view.
     */
    View examCard = null;
    View proActCard = null;
    View dictionaryCard = null;
    View literatureCard = null;
    View challengeCard = null;
    View assistantCard = null;
    View questionSearchCard = null;
    View analysisCard = null;
    View examinerCard = null;
    View careerCard = null;
    View gameCard = null;
    View leaderboardCard = null;
    View classroomCard = null;
    View noteCard = null;

    /**
     * Updates visibility of Pro feature card
     * Hides card if user already has Pro access
     */
    private void updateProActVisibility() {
        // This method only ever hides the card and never makes it visible again. It needs
        // proActCard to be set, which onCreate does before its first call.
        boolean hasProFeatures = AppConfig.hasProFeatures(this);
        if (hasProFeatures) {
            proActCard.setVisibility(View.GONE);
        }
    }

    private void exitApp() {
        // Reached from onBackPressed when the drawer is closed; AppUtils.onExit runs before finish
        // closes this screen.
        AppUtils.onExit();
        finish();
    }

    private void openTutorChat() {
        // Opened from the update layout's own listener in onCreate, with this activity as the
        // launch context.
        QuizLauncher.launchHomeQuiz(this);
    }

    private void setupNavHeader() {
        // The profile image file is the one ProfileActivity saves, named by photo_file_name.
        String imgFileName = getString(R.string.photo_file_name);
        File imgFile = FileUtils.getFile(this, imgFileName);
        ImageView imgView = navHeader.findViewById(R.id.userProfileImg);
        // File.length is 0 both for an empty file and for a file that does not exist, so with no
        // saved photo the layout's default image stays.
        if (imgFile.length() > 0) {
            Bitmap imgBitmap = ImageUtils.loadBitmap(imgFile);
            imgView.setImageBitmap(imgBitmap);
        }

        // set user name
        String userName = AppSettings.getInstance().getUserName();
        TextView userNameTextView = navHeader.findViewById(R.id.userName);
        userNameTextView.setText(userName);

        // Called from setupNavigationDrawer and again from every onResume, so the header picks up
        // a photo or name changed in ProfileActivity; each call replaces this click listener
        // rather than adding another.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    private void setupUnderlinedLink() {
        Activity currentActivity = this;
        // The openInfo view and the underlined infoTextView both open the same info sheet, with
        // false as the second argument.
        View easyClickView = findViewById(R.id.openInfo);
        easyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createInfoSheet(currentActivity, false);
            }
        });

        TextView infoTextView = findViewById(R.id.infoTextView);
        // When the link is hidden only its visibility changes; the span and the listener below are
        // still set.
        if (AppConfig.isInfoLinkHidden()) {
            infoTextView.setVisibility(View.GONE);
        }
        SpannableString spanString = new SpannableString(infoTextView.getText());
        // Underlines the whole current text, from index 0 to its length; with empty text the span
        // covers nothing.
        spanString.setSpan(new UnderlineSpan(), 0, infoTextView.getText().length(), 0);
        infoTextView.setText(spanString);
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createInfoSheet(currentActivity, false);
            }
        });
    }

    private void setupCardList() {
        RecyclerView cardListView = (RecyclerView) findViewById(R.id.quiz_card_list);
        // A horizontal, non-reversed layout, so the cards scroll sideways in the order of
        // AppConfig.cardItems.
        cardListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<CardItem> cardItems = new ArrayList<>();
        // Each raw Map entry is wrapped in a CardItem; an empty list gives an adapter with no
        // items.
        for (Map item : (List<Map>) AppConfig.cardItems) {
            cardItems.add(new CardItem(item));
        }
        CardListAdapter cardListAdapter = new CardListAdapter(this, cardItems);
        cardListView.setAdapter(cardListAdapter);
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs the toolbar field set by setupToolbar, so setupToolbar must run first; the toggle
        // ties the toolbar's navigation button to the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle icon match whether the drawer is currently open or closed.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header must be inflated here, before setupNavHeader, because that method reads its
        // views through navHeader.
        navHeader = navigationView.inflateHeaderView(R.layout.navigation_header);
        setupNavHeader();
        // menu has to be assigned before setupMenuItems, which looks items up in it.
        menu = navigationView.getMenu();
        setupMenuItems();
        // This button and the header image both lead to openProfile.
        View userProfileBtn = navHeader.findViewById(R.id.showProfile);
        userProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    private void updateNotificationBadge(int count) {
        // Worked cases: 0 or a negative count gives an empty label, 5 gives "5", and 12 gives
        // "+9", so the badge never shows more than one digit.
        String text;
        if (count > 9) text = "+9";
        else if (count > 0) text = count + "";
        else text = "";
        int onColor  = getResources().getColor(R.color.colorPrimaryDark);
        Drawable sourceDrawable = getDrawable(R.drawable.ic_notifications);
        // The badge is drawn onto a new bitmap of ic_notifications, with Color.WHITE and
        // colorPrimaryDark passed as its colours. The result replaces the icon's image on each
        // call.
        Bitmap bitmap = BitmapLoader.createBadge(sourceDrawable, text, Color.WHITE, onColor, 20);
        notificationIcon.setImageBitmap(bitmap);
    }

    private void setupMenuItems() {
        AppConfig.schoolName.toLowerCase();
        MenuItem privacyLinkItem = menu.findItem(R.id.privacy_link);
        // An empty privacyLink hides the privacy entry; any non-empty value leaves the entry's
        // visibility as the menu resource sets it.
        if (AppConfig.privacyLink.length() == 0) privacyLinkItem.setVisible(false);
        MenuItem menuItemAbout = menu.findItem(R.id.nav_about);
        // The About entry's title is built from appName; for example, an appName of "Demo" gives
        // "About Demo".
        menuItemAbout.setTitle("About " + AppConfig.appName);
    }

    private void openProfile() {
        // Starts ProfileActivity and then closes the drawer, since this is reached from the drawer
        // header.
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }

    private void onBadgeCountChanged(Integer count) {
        // Observer target for FlagViewModel's flag; the Integer is unboxed into
        // updateNotificationBadge.
        updateNotificationBadge(count);
    }

    @Override
    public String getScreenKey() {
        // Fixed key this screen reports through BaseActivity's getScreenKey hook.
        return "start";
    }

    @Override
    protected void setupToolbar(String title) {
        // Kept in a field because setupNavigationDrawer hands it to the ActionBarDrawerToggle.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // OptionsMenuHandler acts on the chosen item; returning true marks the item as handled and
        // shows it as selected.
        OptionsMenuHandler.onMenuItemSelected(navigationView, menuItem);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only when it is already closed does back leave through
        // exitApp instead of the default back handling.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else exitApp();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields, so a card must be assigned to
        // its field before it can be clicked, and a card that was never built matches nothing.
        if (v == examCard) {
            int numContents = AppConfig.contentPaths.length;
            // A single exam without a board goes straight to its subjects
            if (AppConfigs.getInstance().getExamCount() == 1
                    && !AppConfigs.getInstance().getSelectedExam().hasBoard()) {
                // With a single exam only contentPaths[0] is used. The ContentInfo built from it
                // is handed to SubjectActivity through ButtonStateHolder.currentContent, which
                // that screen reads on start. An exam count of 2, or one exam with a board, goes
                // to SelectExamActivity instead.
                String inPathName = AppConfig.contentPaths[0];
                ContentInfo cinfo = new ContentInfo(this, inPathName);
                // sectionType 1 is chosen when the content has objective questions, otherwise 2;
                // for example, content with only theory gets 2.
                if (cinfo.hasObjective()) cinfo.sectionType = 1;
                else cinfo.sectionType = 2;
                ButtonStateHolder.currentContent = cinfo;
                // The sets are loaded before the intent, so they are already on currentContent
                // when SubjectActivity opens.
                cinfo.loadQuestionSets(this);
                Intent intent = new Intent(this, SubjectActivity.class);
                startActivity(intent);
            } else {
                // Main content selection page
                Intent intent = new Intent(this, SelectExamActivity.class);
                startActivity(intent);
            }
        } else if (v == careerCard) {
            Intent intent = new Intent(this, SchoolAdviserActivity.class);
            startActivity(intent);
        } else if (v == dictionaryCard) {
            Intent intent = new Intent(this, DictionaryActivity.class);
            startActivity(intent);
        } else if (v == literatureCard) {
            Intent intent = new Intent(this, LiteratureActivity.class);
            startActivity(intent);
        } else if (v == proActCard) {
            Intent intent = new Intent(this, ProActActivity.class);
            startActivity(intent);
        } else if (v == challengeCard) {
            Intent intent = new Intent(this, ChallengeActivity.class);
            startActivity(intent);
        } else if (v == assistantCard) {
            Intent intent = new Intent(this, VirtualAssistantActivity.class);
            startActivity(intent);
        } else if (v == questionSearchCard) {
            Intent intent = new Intent(this, QuestionSearchActivity.class);
            startActivity(intent);
        } else if (v == analysisCard) {
            Intent intent = new Intent(this, AnalysisActivity.class);
            startActivity(intent);
        } else if (v == examinerCard) {
            Intent intent = new Intent(this, ExaminerActivity.class);
            startActivity(intent);
        } else if (v == gameCard) {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        } else if (v == notificationIcon) {
            // The toolbar's notification icon shares this listener and opens NotificationActivity.
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        } else if (v == leaderboardCard) {
            Intent intent = new Intent(this, LeaderboardActivity.class);
            startActivity(intent);
        } else if (v == classroomCard) {
            Intent intent = new Intent(this, ClassroomActivity.class);
            startActivity(intent);
        } else if (v == noteCard) {
            Intent intent = new Intent(this, NoteActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_list);

        // AppConfig.load must run before anything below reads AppConfig, including the network
        // flag, the names, the counts and the feature switches.
        AppConfig.load();

        if (!AppConfig.networkAvailable) {
            // The long toast uses the application context; the screen still builds as usual
            // without a network.
            Toast.makeText(getApplicationContext(), R.string.net_connection_needed, Toast.LENGTH_LONG).show();
        }

        notificationIcon = findViewById(R.id.notificationIcon);
        notificationIcon.setOnClickListener(this);
        // Start with an empty badge
        updateNotificationBadge(0);

        ViewGroup cardListLayout = findViewById(R.id.cardListLayout);

        // locate the Pro dynamic click
        proActCard = findViewById(R.id.featureQuizLayout);
        // The Pro card comes from the layout rather than from CardBuilder, so it always exists;
        // updateProActVisibility later hides it for Pro users.
        proActCard.setOnClickListener(this);

        // locate the update dynamic click
        View updateLayout = findViewById(R.id.updateLayout);
        // The update layout has its own listener instead of going through onClick.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTutorChat();
            }
        });

        // Create card builder
        Term term = new Term();
        // Every card below is appended to cardListLayout in call order and receives the next value
        // of the same Term, so reordering these blocks changes both the order shown and the values
        // handed out.
        CardBuilder cardBuilder = new CardBuilder();

        // Create main exam card
        String examTitle = String.format(getString(R.string.exam_card_title), AppConfig.examName);
        // The question count is converted to an int and formatted by AppUtils.formatNumber before
        // it fills exam_card_desc, while examName fills exam_card_title.
        String examDesc = String.format(getString(R.string.exam_card_desc),
                AppUtils.formatNumber(Integer.valueOf(AppConfig.questionCount).intValue()));
        examCard = cardBuilder.addCard(cardListLayout, examTitle, examDesc,
                R.drawable.ic_quiz, term.next());
        examCard.setOnClickListener(this);

        // The classroom, examiner, literature, challenge, career and dictionary cards are each
        // built only when their AppConfig flag is true; otherwise their fields stay null.
        if (AppConfig.classroomEnabled) {
            // Create classroom card
            String classroomTitle = getString(R.string.classroom_card_title);
            String classroomDesc = "Study Materials, Exercises and AI Tutor";
            // The classroom and note cards use addTaggedCard with true, where the other cards use
            // addCard.
            classroomCard = cardBuilder.addTaggedCard(cardListLayout, classroomTitle, classroomDesc,
                    R.drawable.ic_study, term.next(), true);
            classroomCard.setOnClickListener(this);
        }

        if (AppConfig.examinerEnabled) {
            // get examiner reports
            String examinerTitle = AppConfig.fillPlaceholders("Examiners' Report");
            String examinerDesc = "Important observations from the chief examiners";
            examinerCard = cardBuilder.addCard(cardListLayout, examinerTitle, examinerDesc,
                    R.drawable.ic_examiner, term.next());
            examinerCard.setOnClickListener(this);
        }

        // Create note card
        String noteTitle = getString(R.string.note_card_title);
        String noteDesc = "Intelligent Digital Note For Maths And Science";
        // The note card's click listener is attached further down, after the question search card
        // is built.
        noteCard = cardBuilder.addTaggedCard(cardListLayout, noteTitle, noteDesc,
                R.drawable.ic_note, term.next(), true);

        // Create question search card
        String assistantTitle = getString(R.string.assistant_card_title);
        String assistantDesc = getString(R.string.assistant_card_desc);
        // The question search card reuses the assistant_card strings; the separate assistantCard
        // field is the layout's virtualAssistantLayout view further down.
        questionSearchCard = cardBuilder.addCard(cardListLayout, assistantTitle, assistantDesc,
                R.drawable.ic_chat, term.next());
        questionSearchCard.setOnClickListener(this);

        noteCard.setOnClickListener(this);

        // Create analysis card
        String analysisTitle = getString(R.string.analysis_card_title);
        String analysisDesc = getString(R.string.analysis_card_desc);
        analysisCard = cardBuilder.addCard(cardListLayout, analysisTitle, analysisDesc,
                R.drawable.ic_analytics, term.next());
        analysisCard.setOnClickListener(this);

        // Create game card
        String gameTitle = getString(R.string.game_card_title);
        String gameDesc = getString(R.string.game_card_desc);
        gameCard = cardBuilder.addCard(cardListLayout, gameTitle, gameDesc,
                R.drawable.ic_game, term.next());
        gameCard.setOnClickListener(this);

        // Create leaderboard card
        String leaderboardTitle = getString(R.string.leaderboard_card_title);
        String leaderboardDesc = getString(R.string.leaderboard_card_desc);
        leaderboardCard = cardBuilder.addCard(cardListLayout, leaderboardTitle, leaderboardDesc,
                R.drawable.ic_leaderboard, term.next());
        leaderboardCard.setOnClickListener(this);
        gameCard.setOnClickListener(this);

        // get literature
        if (AppConfig.literatureEnabled) {
            String lTitle = String.format(getString(R.string.literature_card_title), AppConfig.examName);
            String lDesc = "Summary of prescribed literature textbooks";
            literatureCard = cardBuilder.addCard(cardListLayout, lTitle, lDesc, R.drawable.ic_review, term.next());
            literatureCard.setOnClickListener(this);
        }

        // get challenge
        if (AppConfig.challengeEnabled) {
            // The bracketed token in this title is left for AppConfig.fillPlaceholders to fill.
            String chaTitle = AppConfig.fillPlaceholders("[ExamName] Challenge");
            String chaDesc = "Compete in real time with your peers and win prizes";
            challengeCard = cardBuilder.addCard(cardListLayout, chaTitle, chaDesc, R.drawable.ic_challenge, term.next());
            challengeCard.setOnClickListener(this);
        }

        // get carrier option
        if (AppConfig.careerEnabled) {
            String cTitle = getString(R.string.career_card_title);
            String cDesc = getString(R.string.career_card_desc);
            careerCard = cardBuilder.addCard(cardListLayout, cTitle, cDesc, R.drawable.ic_map, term.next());
            careerCard.setOnClickListener(this);
        }

        // get dictionary
        if (AppConfig.dictionaryEnabled) {
            String dicTitle = getString(R.string.dictionary_card_title);
            String dicDesc = getString(R.string.dictionary_card_desc);
            dictionaryCard = cardBuilder.addCard(cardListLayout, dicTitle, dicDesc, R.drawable.ic_dictionary, term.next());
            dictionaryCard.setOnClickListener(this);
        }

        // get assistant
        assistantCard = findViewById(R.id.virtualAssistantLayout);
        assistantCard.setOnClickListener(this);

        // Runs only after proActCard is assigned above; setupToolbar must come before
        // setupNavigationDrawer because the drawer toggle uses the toolbar.
        updateProActVisibility();
        setupToolbar(AppConfig.appName);
        setupNavigationDrawer();
        setupCardList();
        AppUtils.logEvent(" ", null);

        // init signal viewModel
        viewModel = new ViewModelProvider(this).get(FlagViewModel.class);
        viewModel.getFlag().observe(this, count -> {
            onBadgeCountChanged(count);
        });

        setupUnderlinedLink();

        // Asks for POST_NOTIFICATIONS each time the activity is created; both callbacks are empty,
        // so granting or denying changes nothing on this screen.
        permissionRequester = new PermissionRequester(
                this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                new PermissionRequester.Callback() {
                    @Override
                    public void onGranted() {
                        // Do nothing
                    }
                    @Override
                    public void onDenied(List deniedPermissions) {
                        // Do nothing
                    }
                }
        );
        permissionRequester.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to permissionRequester, whose callbacks were set in onCreate.
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update visibility of Pro feature card when returning to activity
        updateProActVisibility();
        // The header is rebuilt as well, so profile edits show after returning; on first start
        // this repeats the header setup already done in onCreate.
        setupNavHeader();
    }
}
