/*
 * Runs one puzzle level on screen. onCreate applies the theme, reads saved state and starts
 * rootContentHelper, and onDataLoaded, the DataActivity callback, receives the loaded config and
 * database and hands them to loadAssets. loadAssets decodes the level from a packed byte record,
 * restores or rebuilds saved progress, builds the input view and question lists, and creates the
 * AlvoliaController that the button handlers then drive through the shared game field.
 * keepScreenAwake, called from touch, key and handler entry points, keeps the screen on and
 * restarts a four-minute idle callback. Progress is copied and written through the database
 * executor on every pause, and ad timing lives in AdsSettings fields persisted through its editor.
 */
package com.solmevel.telbelix;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.emoji2.text.PageLoader;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import animation.HandAnimationListener;
import audio.AudioContext;
import base.BaseActivity;
import base.Preconditions;
import cache.ResourceCache;
import charset.LetterIndex;
import app.ads.AdScheduler;
import app.ads.AdUnitConfig;
import app.ads.TaskRunner;
import config.AdConfigHolder;
import crossword.QuestionLayoutData;
import crossword.SolverState;
import crossword.WordRange;
import dialogs.InitialHelpDialog;
import dialogs.AlvoliaSettingsDialog;
import errors.ErrorScreen;
import telbelix.controller.AlvoliaController;
import app.extensions.MultiRoleHolder;
import loading.DataActivity;
import loading.LoadedData;
import loading.SplashExitListener;
import input.LetterInputView;
import alvolia.keyboard.KeyboardCallback;
import alvolia.keyboard.KeyboardView;
import alvolia.keyboard.LetterPopupView;
import adapters.ScanwordState;
import app.telbelix.adapters.Dimens;
import app.telbelix.adapters.KeyBuffer;
import app.telbelix.adapters.PuzzleImages;
import model.Thresholds;
import policy.AppCachePolicy;
import app.ui.background.MultiTypeHolder;
import rootview.RootState;
import sidelist.SideListController;
import solver.SolverUtil;
import analytics.GameStats;
import settings.AdsSettings;
import common.FontProvider;
import store.AssetHolder;
import storage.LevelState;
import tasks.Callback;
import theme.AttrResolver;
import util.AppUtils;
import words.WordUtil;

import com.solmevel.telbelix.database.GameStateDatabase;
import com.solmevel.telbelix.layouts.HelpWindowLayout;
import com.solmevel.telbelix.layouts.SelectedQuestionLayout;
import com.solmevel.telbelix.layouts.TabletSideQuestionLayout;
import com.solmevel.telbelix.views.HelpWindowCellsView;
import com.solmevel.telbelix.views.AlvoliaView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Game screen for one alvolia level. The layout comes from chooseLayout(), and the board is built
 * in onDataLoaded() once the loader delivers the loaded puzzle data.
 */
public class AlvoliaPage extends BaseActivity implements DataActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Delay before the controller's nextRunnable runs once a reveal leaves the whole level
     * complete.
     */
    private static final int GAME_END_PAGE_DELAY_MS = 1800;
    /**
     * Delay before the controller's pending task runs once a reveal solves the selected word but
     * the level is not yet complete.
     */
    private static final int GO_TO_NEXT_QUESTION_DELAY_MS = 2000;

    /**
     * Started in onCreate with the application, told to listen again in each onResume, and handed
     * to the splash exit listener on newer platforms; setSystemBarsColor reads its rootState.
     */
    public final PageLoader rootContentHelper = new PageLoader(R.id.alvolia_root_content, 2, 3);
    /**
     * Becomes true the first time keepScreenAwake adds FLAG_KEEP_SCREEN_ON, so the window flag is
     * added only once while this stays true.
     */
    public boolean keepScreenOnFlag = false;
    /**
     * Uptime in whole seconds of the last accepted activity. Starting at -60 makes the first
     * keepScreenAwake call see a delta of at least 60, so it is never throttled.
     */
    public long lastActivityTime = -60L;
    /**
     * Created on the thread that constructs the activity, so posted runnables run there; it
     * carries the idle callback and is also passed to the controller for its delayed tasks.
     */
    public final Handler handler = new Handler();

    /**
     * Stays null until loadAssets builds it from the loaded data, which is why the handlers and
     * lifecycle methods below test it before use.
     */
    public AlvoliaController game = null;
    public SideListController sideListController = null;
    /**
     * Holds either a LetterInputView or a KeyboardView depending on keyboardMode; both are used
     * only through the KeyboardCallback interface.
     */
    public KeyboardCallback inputView = null;
    public AdConfigHolder puzzleData = null;
    public GameStateDatabase database = null;
    public int playColor = 0, helpColor = 0;
    public int keyboardMode = 0;
    /**
     * Read back from the saved bundle keys "q" and "l". A questionIndex of -1, or any value
     * outside the answer count, makes loadAssets pick the first unsolved question instead.
     */
    public int questionIndex = -1, savedRevealedMask = 0;
    /**
     * Recomputed by chooseLayout in onDataLoaded; onConfigurationChanged compares it with a fresh
     * choice, and onSaveInstanceState turns it into the saved "mode".
     */
    public int layoutId = R.layout.alvolia_activity;
    public int currentLevel = 0;
    /**
     * Set in onCreate when the saved "mode" is non-zero. Because onSaveInstanceState always writes
     * 1 or 2, any bundle saved by this page sets it, and loadAssets then skips the open counter
     * and the start ad.
     */
    public boolean wasRestored = false;
    /**
     * Holds the value returned by AttrResolver.applyTheme in onCreate and is handed back to
     * AttrResolver.restoreTheme on every resume.
     */
    public int themeState = -13331;

    /**
     * Posted by keepScreenAwake four minutes after the last accepted activity and removed in
     * onDestroy.
     */
    public final Callback idleRunnable = new Callback(20, this);

    /**
     * Counts the help request, may show a help ad, then swaps the board, keyboard and question
     * strip for the help window filled with the selected clue and its cells. It reads game without
     * a null test, so it relies on onDataLoaded having finished.
     */
    public void AskForHelp(View view) {
        keepScreenAwake();
        AdScheduler.advanceAndReload(this);
        AdsSettings settings = AdsSettings.get(this);
        // The incremented count is written to the in-memory settings and persisted under
        // HELP_COUNT before the ad check below reads it again.
        int helpCount = ++settings.helpCount;
        SharedPreferences.Editor editor = settings.editor;
        editor.putInt("HELP_COUNT", helpCount);
        editor.apply();
        // Lazily created shared policy with the argument 16; onDataLoaded performs the same
        // creation before its ad step.
        if (AppCachePolicy.instance == null) {
            AppCachePolicy.instance = new AppCachePolicy(16);
        }

        // Help ad: needs enough help requests since the last one and an expired interval
        AdsSettings profile = AdsSettings.get(this);
        long now = AppUtils.now();
        AdsSettings adSettings = profile;
        // Help requests made past the threshold stored in nextHelpAdCount. Example: helpCount 7
        // and nextHelpAdCount 4 give 3, which passes the positive check.
        int pendingHelp = adSettings.helpCount - adSettings.nextHelpAdCount;
        // Any stored ad time more than 600 beyond now is treated as invalid and pulled back before
        // the comparison below.
        long staleLimit = 600L + now;
        // timestamps too far in the future are reset
        if (adSettings.nextAdTime > staleLimit) {
            // The global ad time is rescheduled one configured interval from now, so the help ad
            // cannot fire in this call through that timer.
            adSettings.scheduleNextAd(AdConfigHolder.getIntervalSeconds() + now);
        }
        long nextAd = adSettings.nextAdTime;
        if (adSettings.nextHelpAdTime > staleLimit) {
            // The help-specific time is pulled back to 300 past now and persisted under
            // NEXT_HELP_AD.
            long nextHelpAd = adSettings.nextHelpAdTime = 300 + now;
            SharedPreferences.Editor adEditor = adSettings.editor;
            adEditor.putLong("NEXT_HELP_AD", nextHelpAd);
            adEditor.apply();
        }
        // Positive only once now has passed both the global and the help-specific ad time.
        // Example: now 1000, nextAdTime 900 and nextHelpAdTime 950 give 50.
        long secondsSince = now - Math.max(nextAd, adSettings.nextHelpAdTime);
        // tryShow is reached only when both the count and the time conditions hold, thanks to
        // short-circuit evaluation; its result decides whether the timers are moved forward.
        if (pendingHelp > 0 && secondsSince > 0L && AdScheduler.tryShow(this)) {
            AdsSettings rebaseProfile = AdsSettings.get(this);
            long rebaseNow = AppUtils.now();
            AdsSettings rebaseSettings = rebaseProfile;
            // After a shown help ad, the next one waits at least 300 from now and is persisted
            // under NEXT_HELP_AD.
            long nextHelpAd = rebaseSettings.nextHelpAdTime = 300 + rebaseNow;
            SharedPreferences.Editor adEditor = rebaseSettings.editor;
            adEditor.putLong("NEXT_HELP_AD", nextHelpAd);
            adEditor.apply();
            // Requires four more help requests before the count condition passes again. Example:
            // helpCount 7 stores 11, so pendingHelp stays non-positive until the twelfth request.
            adEditor.putInt("NEXT_HELP_AD_COUNT", rebaseSettings.nextHelpAdCount = rebaseSettings.helpCount + 4);
            adEditor.apply();
            // Also pushes the global ad time one interval ahead, which delays the start ad as well
            // because both compare against nextAdTime.
            rebaseSettings.scheduleNextAd(rebaseNow + AdConfigHolder.getIntervalSeconds());
        }

        AlvoliaController sw = game;
        QuestionLayoutData puzzle = sw.puzzle;
        AlvoliaView alvoliaView = sw.alvoliaView;
        MultiRoleHolder helpHolder = sw.helpWindow;
        // Closes the question list first so only the help window is left over the hidden board.
        if (sw.questionListVisible) {
            sw.closeQuestionList();
        }
        // OnGoBack and onBackPressed test this flag to close the help window instead of leaving
        // the page.
        sw.helpActive = true;
        AlvoliaPage page = sw.page;
        if (page != null) {
            // Passing false switches the navigation and root bar colors to helpColor.
            page.setSystemBarsColor(false);
        }
        alvoliaView.setVisibility(View.INVISIBLE);
        sw.keyboard.setKeyboardVisibility(View.INVISIBLE);
        sw.questionLayout.setVisibility(View.INVISIBLE);
        String clue = QuestionLayoutData.format(puzzle.clues[sw.selectedQuestion]);
        WordRange range = puzzle.ranges[sw.selectedQuestion];
        String[][] letters = alvoliaView.letters;
        AdUnitConfig palette = alvoliaView.symbolImages;
        // The help holder's payload is expected to be a HelpWindowLayout; OnRequestOpenLetter
        // makes the same cast.
        HelpWindowLayout helpLayout = (HelpWindowLayout) helpHolder.payload;
        helpLayout.questionText.setText(clue);
        HelpWindowCellsView cells = helpLayout.cellsView;
        cells.wordRange = range;
        // The help cells view receives the board's own letters array reference, so it shows the
        // grid as the board currently holds it.
        cells.cells = letters;
        cells.imageCache = palette;
        // One help cell per letter of the selected word.
        cells.columns = range.length();
        // Ends up as the number of filled cells before the first empty one. Example: cells A, B,
        // empty gives 2. A completely filled word gives columns.
        cells.selectedIndex = 0;
        // select the first empty cell of the word
        outer:
        for (int row = range.startRow; row <= range.endRow; row++) {
            for (int col = range.startCol; col <= range.endCol; col++) {
                if (letters[row][col] == null) {
                    break outer;
                }
                cells.selectedIndex++;
            }
        }
        // Only measured once the layout has a known width; before that, questionWidth is not
        // meaningful.
        if (helpLayout.cachedWidth > 0) {
            // The clue text is measured at exactly questionWidth and at most cachedHeight so its
            // height is known before the window is shown.
            helpLayout.questionText.measure(View.MeasureSpec.makeMeasureSpec(helpLayout.questionWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(helpLayout.cachedHeight, View.MeasureSpec.AT_MOST));
        }
        // A solved word shows only the already-done text; an unsolved one shows the three help
        // actions instead.
        if (WordUtil.isWordSolved(sw.progress, sw.selectedQuestion)) {
            helpLayout.alreadyDoneText.setVisibility(View.VISIBLE);
            helpLayout.removeLettersButton.setVisibility(View.GONE);
            helpLayout.showAnswerButton.setVisibility(View.GONE);
            helpLayout.openLetterButton.setVisibility(View.GONE);
        } else {
            helpLayout.alreadyDoneText.setVisibility(View.GONE);
            helpLayout.removeLettersButton.setVisibility(View.VISIBLE);
            helpLayout.showAnswerButton.setVisibility(View.VISIBLE);
            helpLayout.openLetterButton.setVisibility(View.VISIBLE);
        }
        helpLayout.setVisibility(View.VISIBLE);
        View cellsView = helpLayout.cellsView;
        if (cellsView != null) {
            cellsView.invalidate();
        }
        // The hand hint runs only while handVisible is still pending and a hand view exists.
        if (helpLayout.handVisible && helpLayout.handView != null) {
            HelpWindowCellsView handCells = helpLayout.cellsView;
            if (handCells != null) {
                int emptyCells = 0;
                for (int row = handCells.wordRange.startRow; row <= handCells.wordRange.endRow; row++) {
                    for (int col = handCells.wordRange.startCol; col <= handCells.wordRange.endCol; col++) {
                        // the hand hint is shown only once, for a word with at least two empty cells
                        if (handCells.cells[row][col] == null && ++emptyCells > 1) {
                            // Clearing handVisible and persisting INI_HAND makes this the only
                            // time the hint plays.
                            helpLayout.handVisible = false;
                            AdsSettings handSettings = AdsSettings.get(helpLayout.getContext());
                            handSettings.handShown = true;
                            SharedPreferences.Editor handEditor = handSettings.editor;
                            handEditor.putBoolean("INI_HAND", true);
                            handEditor.apply();
                            helpLayout.handView.setAlpha(0.0F);
                            // The hand fades in over 200 ms after a one-second delay;
                            // HandAnimationListener receives the help layout for the end of the
                            // animation.
                            helpLayout.handView.animate().alpha(1.0F).setStartDelay(1000L).setDuration(200L)
                                    .setListener(new HandAnimationListener(helpLayout));
                            // Hides the same four panels as the normal path, then returns so the
                            // tail below does not hide or fade the hand again.
                            sw.insetsHelper.setPanelsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                            return;
                        }
                    }
                }
            }
        }
        // When no hint is shown this time, the hand stays transparent while handVisible is still
        // pending. Otherwise it is removed from layout.
        View handView = helpLayout.handView;
        if (handView != null) {
            if (helpLayout.handVisible) {
                handView.setAlpha(0.0F);
            } else {
                handView.setVisibility(View.GONE);
            }
        }
        // All four panels are hidden while help is open, unlike the question list, which keeps
        // three of them visible.
        sw.insetsHelper.setPanelsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    public void OnContactUs(View view){
        // Delegates entirely to AppUtils.contactUs with this page.
        AppUtils.contactUs(this);
    }

    /**
     * Does nothing before the controller exists. An open question list or help window is closed
     * without leaving; otherwise the default back behaviour runs.
     */
    public void OnGoBack(View v){
        if(game == null) return;
        if(game.questionListVisible || game.helpActive){
            game.closeQuestionList();
            // Both close calls run unconditionally, so whichever overlay was open is closed.
            game.closeHelp();
            return;
        }
        super.onBackPressed();
    }

    public void OnGoToNextQuestion(View v){
        keepScreenAwake();
        // A step of 1 moves forward; OnGoToPrevQuestion passes -1 to move back.
        if(game != null) game.moveToNext(1);
    }

    public void OnGoToPrevQuestion(View v){
        keepScreenAwake();
        if(game != null) game.moveToNext(-1);
    }

    public void OnOpenSettings(View v){
        keepScreenAwake();
        // The dialog gets this page through a plain field rather than its arguments; the
        // "SwSettings" tag is the one onSaveInstanceState looks up to remove it.
        AlvoliaSettingsDialog dlg = new AlvoliaSettingsDialog();
        dlg.alvoliaPage = this;
        dlg.show(getSupportFragmentManager(), "SwSettings");
    }

    /**
     * Flips between the two stored theme values and recreates the page so the new theme is
     * applied.
     */
    public void OnToggleDayAndNight(View view) {
        if (game != null) {
            AlvoliaView alvoliaView = game.alvoliaView;
            if (alvoliaView != null) {
                ViewTreeObserver observer = alvoliaView.getViewTreeObserver();
                if (observer != null) {
                    // The board's zoomEngine is detached from the view tree observer before
                    // recreate() tears the views down.
                    ViewTreeObserver.OnGlobalLayoutListener listener = alvoliaView.zoomEngine;
                    if (listener != null) {
                        observer.removeOnGlobalLayoutListener(listener);
                    }
                }
            }
        }
        int themeMode = 1;
        // Tells the next onDataLoaded() that this recreation came from a theme switch, so it
        // skips the ad-scheduler step once.
        AttrResolver.themeChanging = true;
        AdsSettings settings = AdsSettings.get(this);
        // Any stored value other than 2 becomes 2, and 2 becomes 1. Example: theme 0 gives 2,
        // theme 2 gives 1; the result is persisted under APP_THM.
        if (settings.theme != 2) {
            themeMode = 2;
        }
        settings.theme = themeMode;
        SharedPreferences.Editor editor = settings.editor;
        editor.putInt("APP_THM", themeMode);
        editor.apply();
        recreate();
    }

    /**
     * Closes the question list when it is open; otherwise shows it in place of the board, keyboard
     * and question strip.
     */
    public void ToggleQuestionList(View v){
        if(game == null) return;
        AlvoliaController sw = game;
        if(sw.questionListVisible){ sw.closeQuestionList(); return; }
        ImageButton swQuestionListButton = sw.questionListButton;
        RecyclerView swQuestionList = sw.questionList;
        // The next toggle goes through closeQuestionList() and closes it.
        sw.questionListVisible = true;
        if(swQuestionListButton != null) {
            // Button icon and background switch to the controller's opened and blue resources
            // while the list is shown.
            swQuestionListButton.setImageResource(sw.openedResource);
            swQuestionListButton.setBackgroundResource(sw.blueResource);
        }
        // Unlike the help window, only the first panel is hidden here and the other three stay
        // visible.
        sw.insetsHelper.setPanelsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        sw.alvoliaView.setVisibility(View.INVISIBLE);
        sw.keyboard.setKeyboardVisibility(View.INVISIBLE);
        sw.questionLayout.setVisibility(View.INVISIBLE);
        if (swQuestionList != null) {
            swQuestionList.setVisibility(View.VISIBLE);
            // Rebinds every row so solved state is current, then scrolls to the selected question
            // when there is one.
            swQuestionList.getAdapter().notifyDataSetChanged();
            if (sw.selectedQuestion >= 0)
                swQuestionList.smoothScrollToPosition(sw.selectedQuestion);
        }
    }

    @Override
    public final int getLayoutId(){
        // The layout is chosen from the current display metrics each time it is asked for.
        return chooseLayout();
    }

    @Override
    public final BaseActivity getHostActivity() { return this; }

    @Override
    public final void onDataLoaded(final LoadedData res){
        int level = 0;
        // Without extras the level stays 0; with extras, a missing key also yields getInt's
        // default of 0.
        if(getIntent().getExtras() != null)
            level = getIntent().getExtras().getInt("solmevel.levelToStart");
        currentLevel = level;
        puzzleData = res.config;
        database = res.database;
        // Recomputed here so later comparisons in onConfigurationChanged and onSaveInstanceState
        // use the choice made for the views now in place.
        this.layoutId = chooseLayout();

        FontProvider fonts = FontProvider.get(this);
        TextView helpQuestion = findViewById(R.id.alvolia_help_question);
        // Each font is applied only when the view exists in the chosen layout.
        if (helpQuestion != null) helpQuestion.setTypeface(fonts.textTypeface);
        TextView helpAlreadyDone = findViewById(R.id.alvolia_help_already_done);
        if (helpAlreadyDone != null) helpAlreadyDone.setTypeface(fonts.textTypeface);
        TextView remLetters = findViewById(R.id.alvolia_help_rem_letters);
        if (remLetters != null) remLetters.setTypeface(fonts.titleTypeface);
        TextView showAnswer = findViewById(R.id.alvolia_help_show_answer);
        if (showAnswer != null) showAnswer.setTypeface(fonts.titleTypeface);
        TextView openLetter = findViewById(R.id.alvolia_help_open_letter);
        if (openLetter != null) openLetter.setTypeface(fonts.titleTypeface);
        TextView contactUs = findViewById(R.id.alvolia_contact_us);
        if (contactUs != null) {
            contactUs.setTypeface(fonts.titleTypeface);
            // underline
            contactUs.setPaintFlags(contactUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        loadAssets(puzzleData, currentLevel, res);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN)
            keepScreenAwake();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev){
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
            keepScreenAwake();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Connects key sounds to the current input view according to the keySound setting. It does
     * nothing until loadAssets has created the input view.
     */
    public final void updateAudioFeedback(){
        if(inputView == null) return;
        if(AdsSettings.get(this).keySound){
            // A single AudioContext is created lazily around the system AudioManager and reused by
            // later calls.
            if (AudioContext.instance == null) {
                AudioContext audioContext = new AudioContext();
                audioContext.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                AudioContext.instance = audioContext;
            }
            inputView.setAudioContext(AudioContext.instance);
        }else{
            // A null context turns key sounds off on the input view.
            inputView.setAudioContext(null);
        }
    }

    @Override
    public final void onBackPressed(){
        if(game != null && (game.questionListVisible || game.helpActive)){
            game.closeQuestionList();
            game.closeHelp();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(layoutId != chooseLayout())
            AppUtils.recreateActivity(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Keyboard mode and theme are read before super.onCreate, so the keyboard choice made in
        // loadAssets and the theme used for the views reflect the stored settings.
        keyboardMode = AdsSettings.get(this).keyboardMode;
        themeState = AttrResolver.applyTheme(this, true);

        if (savedInstanceState != null) {
            // Restores the selected question under "q" and the revealed-word mask under "l",
            // defaulting to -1 and 0.
            int mode = savedInstanceState.getInt("mode");
            if (mode != 0) this.wasRestored = true;
            questionIndex = savedInstanceState.getInt("q", -1);
            savedRevealedMask = savedInstanceState.getInt("l", 0);
        }

        // getSplashScreen exists only from API 31, so older platforms skip the exit listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitListener(this, rootContentHelper));
        }
        super.onCreate(savedInstanceState);

        keepScreenAwake();
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // The two theme colors are resolved once here and later chosen between by
        // setSystemBarsColor.
        theme.resolveAttribute(R.attr.swPlayWindowBack, typedValue, true);
        playColor = typedValue.data;
        theme.resolveAttribute(R.attr.swHelpWindowBackground, typedValue, true);
        helpColor = typedValue.data;

        GlobalApp app = null;
        try {
            // A ClassCastException leaves app null, which the check below turns into error screen
            // 1.
            app = (GlobalApp) getApplication();
        } catch (ClassCastException ex) {
        }
        if (null == app) {
            ErrorScreen.show(1, this);
            // Returning here skips rootContentHelper.start, so no level data is requested for this
            // page.
            return;
        }

        rootContentHelper.start(this, app);
    }

    @Override
    public final void onPause(){
        super.onPause();
        Preconditions.check();
        saveGameState();
    }

    @Override
    public final void onDestroy(){
        // The idle timeout would otherwise outlive the page and keep it alive.
        handler.removeCallbacks(idleRunnable);
        super.onDestroy();
    }

    @Override
    public final void onResume(){
        super.onResume();
        Preconditions.check();
        rootContentHelper.listen();
        ResourceCache.clear();
        AttrResolver.restoreTheme(themeState, this);
        keepScreenAwake();
        // re-apply the last selection to refresh the view state
        if (game != null && game.lastSelected >= 0) {
            game.setSelectedQuestion(game.lastSelected, true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState){
        FragmentManager fManager = getSupportFragmentManager();
        // The settings dialog gets its alvoliaPage field only when it is created in
        // OnOpenSettings. It is removed so it is not restored without that reference.
        Fragment dialog = fManager.findFragmentByTag("SwSettings");
        // Removal is committed with commitAllowingStateLoss because instance state is already
        // being saved at this point.
        if (dialog != null) {
            FragmentTransaction trans = fManager.beginTransaction();
            trans.remove(dialog);
            trans.commitAllowingStateLoss();
        }

        // Mode 1 marks the landscape layout and 2 any other; both are non-zero, which onCreate
        // treats as a restore.
        int type = layoutId != R.layout.alvolia_activity_landscape ? 2 : 1;
        outState.putInt("mode", type);
        if (game != null){
            // The question and mask are saved only when the controller exists; otherwise onCreate
            // falls back to its defaults.
            outState.putInt("q", game.selectedQuestion);
            outState.putInt("l", game.revealedMask);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Decodes the level's packed record into a QuestionLayoutData, then builds the views, restores
     * or rebuilds progress, creates the controller, selects a question and runs first-run help or
     * the ad steps.
     */
    private void loadAssets(AdConfigHolder ps, int level, LoadedData res){
        QuestionLayoutData puzzle;
        {
            // The config's loader is expected to hold a MultiTypeHolder whose value is the
            // AssetHolder with the level records.
            AssetHolder ac = (AssetHolder) ((MultiTypeHolder) ps.loader).value;
            int offset = ac.offsets[level];
            byte[] buffer = ac.data;
            int offs = offset + 1;
            // The first byte of a record holds the question count in its low six bits and the
            // flipped flag in bit 0x40. Example: 0x45 gives five questions with flipped set.
            int numQuestions = buffer[offset] & 0x3F;
            boolean flipped = (buffer[offset] & 0x40) != 0;
            QuestionLayoutData question = new QuestionLayoutData(numQuestions);
            // Nine bitmask bytes follow, one per clue column; bit j marks a clue cell in row j.
            // Example: 0x05 in the byte for column 2 adds clue cells at rows 0 and 2. p advances
            // once per set bit, so ranges fill in column order.
            for(int i=0, p = 0; i<9; ++i) {
                for (int j = 0, k = buffer[offs++]&0xFF; j < 8; ++j)
                    if((k & (1 << j)) != 0){
                        WordRange wr = new WordRange();
                        wr.clueRow = j;
                        wr.clueCol = i;
                        question.ranges[p++] = wr;
                    }
            }

            for(int i=0; i<numQuestions; ++i){
                // Each question then has a two-byte little-endian entry: the top bit is the
                // letterOnly flag and the low 15 bits index the string table. Example: bytes 0x34
                // and 0x82 give 0x8234, so letterOnly is set and the index is 0x0234.
                int ltotal = (buffer[offs]&0xFF) | ((buffer[offs+1]&0xFF)<<8);
                boolean letterOnly = (ltotal & 0x8000) != 0;
                ltotal &= 0x7FFF;
                offs+=2;

                PuzzleImages imgs = ac.main;
                int begin = imgs.offsets[ltotal];
                // Answers are upper-cased with Locale.ROOT so the result does not depend on the
                // device language.
                question.answers[i] = imgs.getString(begin, begin+imgs.lengths[ltotal]).toUpperCase(Locale.ROOT);
                imgs = ac.main;
                begin = imgs.offsets[ltotal] + imgs.lengths[ltotal];
                // The clue text follows the answer. With letterOnly it spans from the end of the
                // full-length part to the next entry's offset; otherwise it is the fullLengths
                // characters right after the answer.
                String qt = letterOnly ? imgs.getString(begin+imgs.fullLengths[ltotal], imgs.offsets[ltotal+1]) : imgs.getString(begin, begin+imgs.fullLengths[ltotal]);
                question.clues[i] = qt;
            }

            for(int i=0; i<numQuestions; ++i){
                // Direction codes are packed two per byte: even questions use the low nibble, odd
                // ones the high nibble, and offs is not advanced. Example: byte 0x21 gives code 1
                // for question 0 and code 2 for question 1.
                int w = buffer[offs+(i>>1)];
                int temp = (i & 0x01) == 0 ? (w&0x0F) : (0xFF&w)>>4;
                WordRange wr = question.ranges[i];
                int dir;
                // Codes 5, 9, 0x0A and 0x0F have no case; they are logged and handled as code 1.
                switch (temp) {
                    case 0x00:
                        dir = 2; break;
                    default:
                        Log.e("AssetUtils", "Bad direction type");
                        // falls through
                    case 0x01:
                        dir = 1; break;
                    case 0x02:
                        dir = 3; break;
                    case 0x03:
                        dir = 4; break;
                    case 0x04:
                        dir = 5; break;
                    case 0x06:
                        dir = 6; break;
                    case 0x07:
                        dir = 7; break;
                    case 0x08:
                        dir = 8; break;
                    case 0x0B:
                        dir = 9; break;
                    case 0x0C:
                        dir = 12; break;
                    case 0x0D:
                        dir = 13; break;
                    case 0x0E:
                        dir = 14; break;
                }
                wr.direction = (byte) dir;
                // The answer length decides how far the range reaches from its clue cell.
                int l = question.answers[i].length();
                // The direction places the word relative to its clue cell.
                switch (wr.direction) {
                    // Example: clueRow 2, clueCol 3, length 4 gives row 2, columns 4 through 7.
                    case 1: wr.startRow = wr.endRow = wr.clueRow; wr.startCol = wr.clueCol + 1; wr.endCol = wr.clueCol + l; break;
                    // Example: clueRow 2, clueCol 3, length 4 gives column 3, rows 3 through 6.
                    case 2: wr.startRow = wr.clueRow + 1; wr.endRow = wr.clueRow + l; wr.startCol = wr.endCol = wr.clueCol; break;
                    case 3: wr.startRow = wr.endRow = wr.clueRow - 1; wr.startCol = wr.clueCol; wr.endCol = wr.clueCol + l - 1; break;
                    case 4: wr.startRow = wr.endRow = wr.clueRow + 1; wr.startCol = wr.clueCol; wr.endCol = wr.clueCol + l - 1; break;
                    case 5: wr.startRow = wr.clueRow; wr.endRow = wr.clueRow + l - 1; wr.startCol = wr.endCol = wr.clueCol + 1; break;
                    // Example: clueRow 2, clueCol 3, length 4 gives row 1, columns 2 through 5.
                    case 6: wr.startRow = wr.endRow = wr.clueRow - 1; wr.startCol = wr.clueCol - 1; wr.endCol = wr.clueCol + l - 2; break;
                    case 7: wr.startRow = wr.clueRow - 1; wr.endRow = wr.clueRow + l - 2; wr.startCol = wr.endCol = wr.clueCol + 1; break;
                    case 8: wr.startRow = wr.endRow = wr.clueRow - 1; wr.startCol = wr.clueCol + 1; wr.endCol = wr.clueCol + l; break;
                    case 9: wr.startRow = wr.clueRow - 1; wr.endRow = wr.clueRow + l - 2; wr.startCol = wr.endCol = wr.clueCol - 1; break;
                    case 12: wr.startRow = wr.clueRow + 1; wr.endRow = wr.clueRow + l; wr.startCol = wr.endCol = wr.clueCol + 1; break;
                    case 13: wr.startRow = wr.clueRow; wr.endRow = wr.clueRow + l - 1; wr.startCol = wr.endCol = wr.clueCol - 1; break;
                    case 14: wr.startRow = wr.endRow = wr.clueRow + 1; wr.startCol = wr.clueCol + 1; wr.endCol = wr.clueCol + l; break;
                    default: break;
                }
            }

            // Selection sort. Without flipped, single-row words come before multi-row ones, then
            // the order is by clueRow and then by clueCol. With flipped, only the clue cell counts.
            for(int i=1; i<numQuestions; ++i){
                // k tracks the smallest remaining entry, starting from slot i-1, and is compared
                // against every later slot. Example without flipped: a horizontal word with its
                // clue at (5, 0) sorts before a vertical one at (0, 0).
                int k = i-1;
                for(int j=i; j<numQuestions; ++j){
                    if(flipped){
                        if(question.ranges[j].clueRow < question.ranges[k].clueRow) k = j;
                        else if(question.ranges[j].clueRow == question.ranges[k].clueRow
                                && question.ranges[j].clueCol < question.ranges[k].clueCol) k = j;
                    }else{
                        int a = question.ranges[j].endRow == question.ranges[j].startRow ? 0 : 1;
                        int b = question.ranges[k].endRow == question.ranges[k].startRow ? 0 : 1;
                        if(a < b) k = j;
                        else if(a == b){
                            if(question.ranges[j].clueRow < question.ranges[k].clueRow) k = j;
                            else if(question.ranges[j].clueRow == question.ranges[k].clueRow
                                && question.ranges[j].clueCol < question.ranges[k].clueCol) k = j;
                        }
                    }
                }
                if(k != (i-1)){
                    // Answers, clues and ranges are swapped together so index i still pairs each
                    // answer with its own clue and range.
                    String temp = question.answers[k];
                    question.answers[k] = question.answers[i-1];
                    question.answers[i-1] = temp;
                    temp = question.clues[k];
                    question.clues[k] = question.clues[i-1];
                    question.clues[i-1] = temp;
                    WordRange tempRange = question.ranges[k];
                    question.ranges[k] = question.ranges[i-1];
                    question.ranges[i-1] = tempRange;
                }
            }

            // The grid is just big enough for every range. Example: ranges ending at column 7 and
            // row 6 give 8 columns and 7 rows.
            question.columns = question.rows = 0;
            for(WordRange range : question.ranges){
                question.columns = Math.max(question.columns, range.endCol + 1);
                question.rows = Math.max(question.rows, range.endRow + 1);
            }

            // The seed depends only on the answers, so the same level always gets the same letter
            // pools. getNumericValue maps letters A to Z to 10 through 35. Example: two answers
            // starting with A and B give 2, then 32612, then 531608223.
            long seed = question.answers.length;
            for(String answer : question.answers)
                seed = (seed * 16301 + Character.getNumericValue(answer.charAt(0)));
            Random rnd = question.random;
            rnd.setSeed(seed);

            // Each pool starts with its answer's letters, is padded with random letters, and is
            // then shuffled; every mask entry starts as true.
            for(int n = 0; n < question.letterPools.length; ++n){
                Arrays.fill(question.poolMask[n], true);
                String[] line = question.letterPools[n];
                String word = question.answers[n];
                for(int i=0; i<word.length(); ++i)
                    line[i] = word.substring(i, i+1);
                String[] alphabet = LetterIndex.alphabet;
                // fill garbage
                for(int i = word.length(); i < line.length; ++i){
                    // Filler letters are drawn from the first 32 entries of LetterIndex.letters.
                    int k = Math.abs(rnd.nextInt()) % 32;
                    line[i] = LetterIndex.letters[k];
                }

                // Each position i is swapped with a position drawn from 0 to i-1.
                for(int i=1; i<line.length; ++i){
                    int j = Math.abs(rnd.nextInt()) % i;
                    String tmp = line[i];
                    line[i] = line[j];
                    line[j] = tmp;
                }

                // if got some bad coordinates try to move letters
                for(int i=0; i<line.length; ++i) {
                    int ci = WordUtil.countConflicts(line, i);
                    if (ci <= 0) continue;
                    for (int step = 0; step < 3; ++step) {
                        int j = rnd.nextInt(line.length);
                        if (i == j) continue;
                        int qi = WordUtil.countConflicts(line, j) + ci;
                        String tmp = line[i];
                        line[i] = line[j];
                        line[j] = tmp;
                        if (qi > WordUtil.countConflicts(line, i) + WordUtil.countConflicts(line, j)) {
                            // fewer conflicts, keep the swap
                            break;
                        } else {
                            // no improvement, revert back
                            tmp = line[i];
                            line[i] = line[j];
                            line[j] = tmp;
                        }
                    }
                }
            }

            // order holds every question index, sorted by the puzzle's comparator; question
            // selection below walks it to find the first unsolved word.
            for (int i=0; i < question.order.length; ++i)
                question.order[i] = i;
            Arrays.sort(question.order, question.comparator);
            puzzle = question;
        }

        AlvoliaView alvoliaView = findViewById(R.id.zoomble_alvolia);
        SelectedQuestionLayout qt = findViewById(R.id.single_question);
        // Mode 0 uses the compact letter input; any other mode uses the full keyboard with its
        // letter popup. Either is created only when the layout does not already contain it.
        if(keyboardMode == 0) {
            View inputView = findViewById(R.id.alvolia_input);
            if (null == inputView) {
                inputView = new LetterInputView(this);
                inputView.setId(R.id.alvolia_input);
                inputView.setVisibility(View.VISIBLE);
                TypedValue value = new TypedValue();
                Resources.Theme theme = getTheme();
                theme.resolveAttribute(R.attr.swButtonBackground, value, true);
                inputView.setBackgroundResource(value.resourceId);
                inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ViewGroup root = findViewById(R.id.alvolia_root_content);
                root.addView(inputView);
            }
            this.inputView = (KeyboardCallback) inputView;
        }else{
            View keyboardView = findViewById(R.id.alvolia_full_keyboard);
            if (null == keyboardView) {
                View popup = new LetterPopupView(this);
                popup.setId(R.id.alvolia_letter_popup);
                popup.setVisibility(View.INVISIBLE);
                // The keyboard and popup start with zero-size layout parameters and the popup
                // starts invisible.
                popup.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                keyboardView = new KeyboardView(this);
                keyboardView.setId(R.id.alvolia_full_keyboard);
                keyboardView.setVisibility(View.VISIBLE);
                TypedValue value = new TypedValue();
                Resources.Theme theme = getTheme();
                theme.resolveAttribute(R.attr.swButtonBackground, value, true);
                keyboardView.setBackgroundResource(value.resourceId);
                keyboardView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                ((KeyboardView)keyboardView).popup = (LetterPopupView) popup;
                if(AttrResolver.getThemeType(getTheme()) == AppCompatDelegate.MODE_NIGHT_YES)
                    ((KeyboardView)keyboardView).darkTheme = true;
                ((LetterPopupView)popup).style = ((KeyboardView)keyboardView).style;
                ViewGroup root = findViewById(R.id.alvolia_root_content);
                root.addView(keyboardView);
                // The popup is added after the keyboard, so it draws above it in the root's child
                // order.
                root.addView(popup);
            }
            this.inputView = (KeyboardCallback) keyboardView;
        }
        ViewGroup root = findViewById(R.id.alvolia_root_content);
        if(root != null)
            root.bringChildToFront(root.findViewById(R.id.single_question));
        // Called only now because updateAudioFeedback does nothing until inputView is set.
        updateAudioFeedback();
        RecyclerView swQuestionList = findViewById(R.id.alvolia_question_list);
        if (swQuestionList != null){
            swQuestionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
            // Night theme replaces the default divider with the night drawable.
            if(AttrResolver.getThemeType(getTheme()) == AppCompatDelegate.MODE_NIGHT_YES){
                Drawable drawable = getResources().getDrawable(R.drawable.list_divider_night);
                if (drawable == null) {
                    throw new IllegalArgumentException("Drawable cannot be null.");
                }
                decoration.setDrawable(drawable);
            }
            swQuestionList.addItemDecoration(decoration);
        }
        ImageButton questionListButton = findViewById(R.id.questionListButton);
        MultiRoleHolder helpHolder = new MultiRoleHolder(this);

        // Side question panels exist only in the landscape layout; sideListMode then passes 1 to
        // the controller, and 2 without them.
        if (layoutId != R.layout.alvolia_activity_landscape) {
            this.sideListController = null;
        } else {
            TabletSideQuestionLayout realLeft = findViewById(R.id.left_sw_question_list);
            TabletSideQuestionLayout realRight = findViewById(R.id.right_sw_question_list);
            this.sideListController = new SideListController(this, realLeft, realRight, puzzle);
        }
        int sideListMode = this.sideListController != null ? 1 : 2;

        LevelState targetState = res.levelSource.getLevelState(level);
        int total = puzzle.answers.length;
        // A level with no recorded progress only has its state sized to the answer count.
        if (targetState.progressCount == 0) {
            targetState.refresh(total);
        } else {
            int pTarget = targetState.progressCount;
            SolverState engine = new SolverState();
            engine.maskLow = 0L;
            engine.maskHigh = 0L;
            // A progress count beyond the threshold table marks every word solved. Example: five
            // answers set the low bits 0b11111; marked bits are cleared only when tryFill
            // succeeds.
            if (pTarget > Thresholds.levels.length) {
                if (SolverUtil.tryFill(engine, puzzle, targetState)) {
                    targetState.markedBits0 = 0L;
                    targetState.markedBits1 = 0L;
                }
                targetState.bits |= (1L << total) - 1L;
                targetState.refresh(total);
            } else {
                boolean shouldRebuild = true;
                // When there are no solved bits at or above the answer count and tryFill fails,
                // solved words are placed into the engine with the marked bits, and a rebuild
                // happens only if some unsolved word can still be placed. Otherwise shouldRebuild
                // stays true.
                if ((targetState.solvedBits() >> total) == 0L && !SolverUtil.tryFill(engine, puzzle, targetState)) {
                    engine.maskLow = 0L;
                    engine.maskHigh = 0L;
                    int step = puzzle.columns;
                    int n = puzzle.answers.length;
                    long solved = targetState.solvedBits();
                    for (int i2 = 0; i2 < n; ++i2) {
                        if ((solved & (1L << i2)) != 0L) {
                            SolverUtil.place(engine, step, puzzle.ranges[i2]);
                        }
                    }
                    engine.maskLow |= targetState.markedBits0;
                    engine.maskHigh |= targetState.markedBits1;
                    shouldRebuild = false;
                    for (int i2 = 0; i2 < n; ++i2) {
                        if ((solved & (1L << i2)) == 0L && SolverUtil.canPlace(engine, step, puzzle.ranges[i2])) {
                            shouldRebuild = true;
                            break;
                        }

                    }
                }
                if (shouldRebuild) {
                    engine.maskLow = 0L;
                    engine.maskHigh = 0L;
                    int step = puzzle.columns;
                    int n = puzzle.answers.length;
                    // The rebuild is seeded from the level id, so it repeats for the same level.
                    // Example: levelId 10 gives (3130 + 133) % 6361 = 3263.
                    int seed = (targetState.levelId * 313 + 133) % 6361;
                    Random rnds = new Random(seed);
                    int[] seq = new int[n];
                    for (int i2 = 0; i2 < n; ++i2) {
                        seq[i2] = i2;
                    }
                    for (int i2 = 1; i2 < n; ++i2) {
                        int j = Math.abs(rnds.nextInt()) % i2;
                        int t = seq[i2];
                        seq[i2] = seq[j];
                        seq[j] = t;
                    }
                    // The number of words to place grows with progressCount, clamped to 1 through
                    // n-1. Example: progressCount 3, n 10 and 12 thresholds give 30 / 12 = 2.5,
                    // cut to 2, plus 1 = 3.
                    int maxl = Math.max(1, Math.min(n - 1, (int) ((float) (targetState.progressCount * n) / Thresholds.levels.length) + 1));
                    engine.maskLow = 0L;
                    engine.maskHigh = 0L;
                    long oldbits = -1;
                    for (int i2 = 0; i2 < maxl; ++i2) {
                        SolverUtil.place(engine, step, puzzle.ranges[seq[i2]]);
                        // Only the last three placements are checked. Each check records which
                        // words can be placed; the snapshot keeps updating while that count does
                        // not exceed progressCount, and the loop stops at the first count that
                        // does.
                        if (maxl - i2 < 4) {
                            long ml = 0;
                            for (int i3 = 0; i3 < n; ++i3) {
                                if (SolverUtil.canPlace(engine, step, puzzle.ranges[i3])) {
                                    ml |= (1L << i3);
                                }
                            }
                            byte m = LevelState.countBits(ml, 0L, 0L, n);
                            if (oldbits < 0) oldbits = ml;
                            byte progress = targetState.progressCount;
                            if (m <= progress) oldbits = ml;
                            if (m > progress) break;
                        }
                    }
                    // If every word is placeable, only the first shuffled word is kept; the same
                    // fallback applies when no snapshot was taken.
                    if (oldbits == ((1L << n) - 1)) {
                        oldbits = 1L << seq[0];
                    }
                    long chosen = oldbits < 0 ? 1L << seq[0] : oldbits;
                    // The low 20 bits are replaced by the chosen mask and higher bits are kept.
                    // Example: bits 0x1500003 with chosen 0x5 give 0x1500005.
                    targetState.bits = targetState.bits >> 20 << 20 | chosen;
                    targetState.markedBits0 = 0L;
                    targetState.markedBits1 = 0L;
                    targetState.progressCount = LevelState.countBits(chosen, 0L, 0L, n);
                    GameStateDatabase db = res.database;
                    // The rebuilt state is written through the database executor using a new
                    // LevelState built from targetState.
                    db.executor.execute(new TaskRunner(14, db, new LevelState(targetState)));
                }
                targetState.refresh(total);
            }
        }

        GameStats statTrack = new GameStats(this);

        this.game = new AlvoliaController(this, puzzle, targetState, statTrack,
                alvoliaView, this.inputView, qt, swQuestionList, questionListButton, helpHolder, new InsetsHelperHolder().create(this), this.sideListController, sideListMode, handler, getTheme());
        // Reapplies the revealed-word mask saved before the page was recreated.
        this.game.revealedMask = this.savedRevealedMask;
        if (this.sideListController != null) {
            // Both side panels start with the controller's current clock time as their last touch.
            long timestamp = this.game.history.clock.now();
            this.sideListController.leftPanel.lastTouch = timestamp;
            this.sideListController.rightPanel.lastTouch = timestamp;
        }

        {
            int index = questionIndex;
            int total_ = puzzle.answers.length;
            // An invalid saved index selects the first question in puzzle.order whose solved bit
            // is clear. Example: order [2, 0, 1] with bit 2 solved selects question 0; if every
            // word is solved, order[0] is chosen.
            if (index < 0 || index >= total_) {
                Integer[] orders = puzzle.order;
                int n = orders.length;
                boolean found = false;
                for (int i = 0; i < n; ++i) {
                    int q = orders[i];
                    if ((game.progress.solvedBits() & (1L << q)) == 0) {
                        game.selectQuestion(q);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    game.selectQuestion(puzzle.order[0]);
                }
            } else {
                game.selectQuestion(index);
            }
        }

        // On the first run the initial help dialog is shown, INI_HELP is persisted, and every ad
        // step is skipped.
        if (!AdsSettings.get(this).introShown) {
            // first run: show the initial help only
            AdsSettings settings = AdsSettings.get(this);
            settings.introShown = true;
            SharedPreferences.Editor editor = settings.editor;
            editor.putBoolean("INI_HELP", true);
            editor.apply();
            InitialHelpDialog dlg = new InitialHelpDialog();
            dlg.show(getSupportFragmentManager(), "InitialHelp");
        } else {
            final boolean wasRestored = this.wasRestored;
            // A recreation caused by the theme toggle only clears the flag; ads and the open
            // counter are skipped for that one load.
            if (AttrResolver.themeChanging) {
                AttrResolver.themeChanging = false;
            } else {
                if (AppCachePolicy.instance == null) {
                    AppCachePolicy.instance = new AppCachePolicy(16);
                }

            // no ads for an already solved level
            boolean isAlreadySolved = false;
            if (game != null) {
                 if ((game.progress.bits & 0x1000000L) != 0L) {
                     isAlreadySolved = true;
                 }
            }
                // A solved level only asks an existing scheduler to check staleness; otherwise the
                // scheduler is advanced and reloaded.
                if (isAlreadySolved) {
                     AdScheduler sm = AdScheduler.instance;
                     if (sm != null) sm.checkStale();
                } else {
                     AdScheduler.advanceAndReload(this);
                }

            // Only a fresh open, not a restored one, counts as a game opening and can request or
            // show the start ad.
            if (!wasRestored) {
                AdsSettings openSettings = AdsSettings.get(this);
                int openCount = ++openSettings.gameOpenCount;
                SharedPreferences.Editor openEditor = openSettings.editor;
                openEditor.putInt("GAME_OPEN", openCount);
                openEditor.apply();

                if (!isAlreadySolved) {
                    AdScheduler sm = AdScheduler.instance;
                    if (sm != null) sm.requestAd(this);
                }

                // start ad: needs enough game openings and an expired interval
                if (!isAlreadySolved) {
                    AdsSettings profile = AdsSettings.get(this);
                    long now = AppUtils.now();
                    AdsSettings adSettings = profile;

                    // The start ad needs more openings than the stored threshold, mirroring the
                    // help-count rule in AskForHelp.
                    boolean openCountCheck = (adSettings.gameOpenCount - adSettings.nextStartAdCount) > 0;

                    long staleLimit = 600L + now;
                    // timestamps too far in the future are reset
                    if (adSettings.nextAdTime > staleLimit) {
                        adSettings.scheduleNextAd(AdConfigHolder.getIntervalSeconds() + now);
                    }
                    long nextAd = adSettings.nextAdTime;
                    if (adSettings.nextStartAdTime > staleLimit) {
                        // An invalid start-ad time is pulled back to 420 past now and persisted
                        // under NEXT_START_AD.
                        long nextStartAd = adSettings.nextStartAdTime = 420 + now;
                        SharedPreferences.Editor adEditor = adSettings.editor;
                        adEditor.putLong("NEXT_START_AD", nextStartAd);
                        adEditor.apply();
                    }

                    long timeToShow = Math.max(nextAd, adSettings.nextStartAdTime);
                    // Positive only once now has passed both the global and the start-ad time.
                    long secondsSince = now - timeToShow;

                    if (openCountCheck && secondsSince > 0) {
                        if (AdScheduler.tryShow(this)) {
                            // shown: move all timers forward
                            AdsSettings rebaseProfile = AdsSettings.get(this);
                            long rebaseNow = AppUtils.now();
                            AdsSettings rebaseSettings = rebaseProfile;

                            long duration = 7 * 60;
                            long nextStartAd = rebaseSettings.nextStartAdTime = rebaseNow + duration;
                            SharedPreferences.Editor adEditor = rebaseSettings.editor;
                            adEditor.putLong("NEXT_START_AD", nextStartAd);
                            adEditor.apply();
                            // The next start ad needs two more openings. Example: gameOpenCount 5
                            // stores 7, so the check passes again at the eighth opening.
                            adEditor.putInt("NEXT_START_AD_COUNT", rebaseSettings.nextStartAdCount = rebaseSettings.gameOpenCount + 2);
                            adEditor.apply();

                            rebaseSettings.scheduleNextAd(rebaseNow + AdConfigHolder.getIntervalSeconds());
                        }
                    }
                }
            }
            }

        }
    }


    /**
     * Picks the landscape layout only for a wide screen that leaves enough room beside and below
     * the board. Example at density 2, 1920x1080: width 500, available height 407, extra space
     * 1513 / 4 = 378, and 407 / 2 = 203.5, so landscape is chosen.
     */
    public final int chooseLayout(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if(metrics.widthPixels > metrics.heightPixels * 1.06F){
            Dimens helper = Dimens.get(this);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float density = helper.scale;
            // The side width is a 2.5th of the screen width, kept between 200 and 250
            // density-independent pixels.
            float width = Math.max(density * 200, (float) screenWidth / 2.5f);
            width = Math.min(250 * density, width);
            int margins = (int) (20 * density);
            // Example at density 3, 2400x1080: width 750 and available height 70, and 70 / 3 is
            // under 110, so the standard layout is returned.
            int availableHeight = (int) (screenHeight - margins - 104 * density - width * 0.85f);
            // When the available height is not positive or not below the screen width, these
            // checks are skipped and the landscape layout is returned.
            if (availableHeight > 0 && availableHeight < screenWidth) {
                int extraSpace = screenWidth - availableHeight;
                if (extraSpace / (2 * density) < 180 || availableHeight / density < 110)
                    return R.layout.alvolia_activity;
            }
            return R.layout.alvolia_activity_landscape;
        }
        return R.layout.alvolia_activity;
    }

    /**
     * Keeps the screen on and restarts the idle timer, at most once every ten seconds of uptime.
     */
    public final void keepScreenAwake(){
        long timeOfDay = SystemClock.uptimeMillis() / 1000L;
        {
            long delta = timeOfDay - lastActivityTime;
            // skip same event
            if(0 <= delta && delta < 10) return;
        }
        lastActivityTime = timeOfDay;
        if(!keepScreenOnFlag){
            keepScreenOnFlag = true;
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Removing before posting leaves only one idle callback pending at a time.
        handler.removeCallbacks(idleRunnable);
        handler.postDelayed(idleRunnable, 4 * 60 * 1000);
    }

    /**
     * For an unsolved word, sets the word's bit in revealedMask, clears the keyboard's filled
     * state and redraws the keys from the word's pool and answer. The help window is closed in
     * every case.
     */
    public void OnRequestRemoveLetters(View view) {
        keepScreenAwake();
        if (game != null) {
            AlvoliaController ga = game;
            KeyboardCallback kb = ga.keyboard;
            if (!WordUtil.isWordSolved(ga.progress, ga.selectedQuestion)) {
                // One bit per question index in the int; OnRequestOpenLetter reads this bit to
                // refresh the keys, and onSaveInstanceState saves the mask as "l".
                ga.revealedMask |= (1 << ga.selectedQuestion);
                kb.clearFilled();
                ga.keyboard.updateKeyStates(ga.puzzle.letterPools[ga.selectedQuestion], ga.puzzle.poolMask[ga.selectedQuestion], ga.filledMask, ga.puzzle.answers[ga.selectedQuestion], true);
                kb.refresh();
            }
            game.closeHelp();
        }
    }

    /**
     * Reveals the whole selected word: records it as solved in the history, fills it, marks the
     * cells the player had not filled as revealed, shows the answer on the keyboard, then
     * schedules either the end page or the move to the next question.
     */
    public void OnRequestShowAnswer(View view) {
        keepScreenAwake();
        if (game != null) {
            AlvoliaController ga = game;
            Handler h = ga.handler;
            QuestionLayoutData q = ga.puzzle;
            KeyboardCallback kb = ga.keyboard;
            AlvoliaView cwr = ga.alvoliaView;
            ScanwordState sh = ga.history;
            LevelState probs = ga.progress;
            if (WordUtil.isWordSolved(probs, ga.selectedQuestion)) {
                game.closeHelp();
                return;
            }
            sh.recordSolved(ga.selectedQuestion, cwr.letters);
            ga.fillQuestion(ga.selectedQuestion, ga.filledMask, true);
            for(int i=ga.puzzle.ranges[ga.selectedQuestion].startRow; i<=ga.puzzle.ranges[ga.selectedQuestion].endRow; ++i)
                for(int j=ga.puzzle.ranges[ga.selectedQuestion].startCol; j<=ga.puzzle.ranges[ga.selectedQuestion].endCol; ++j){
                    // A cell's bit in filledMask is its offset along the word. Example: columns 4
                    // through 7 with filledMask 0b0101 as read at this point mark columns 5 and 7.
                    if(ga.puzzle.ranges[ga.selectedQuestion].startRow == ga.puzzle.ranges[ga.selectedQuestion].endRow){
                        if(((1<<(j-ga.puzzle.ranges[ga.selectedQuestion].startCol))&ga.filledMask) == 0)
                            cwr.imageMask[ga.puzzle.ranges[ga.selectedQuestion].startRow][j] = true;
                    }else{
                        if(((1<<(i-ga.puzzle.ranges[ga.selectedQuestion].startRow))&ga.filledMask) == 0)
                            cwr.imageMask[i][ga.puzzle.ranges[ga.selectedQuestion].startCol] = true;
                    }
                }
            kb.clearFilled();
            kb.setAnswer(q.answers[ga.selectedQuestion]);
            kb.refresh();
            cwr.invalidate();
            if (ga.sideListController != null) {
                long timestamp = sh.clock.now();
                ga.sideListController.leftPanel.touch(timestamp);
                ga.sideListController.rightPanel.touch(timestamp);
            }

            // Check for completion
            if (sh.isComplete()) {
                h.postDelayed(ga.nextRunnable, GAME_END_PAGE_DELAY_MS);
            } else {
                h.postDelayed(ga.createPendingTask(), GO_TO_NEXT_QUESTION_DELAY_MS);
            }
            game.closeHelp();
        }
    }

    /**
     * Reveals one letter of the selected word, preferably the help window's selected cell, writes
     * it to the board, the progress and the keyboard buffer, and schedules the next step when the
     * word or level is complete.
     */
    public void OnRequestOpenLetter(View view) {
        keepScreenAwake();
        if (game != null) {
            AlvoliaController ga = game;
            Handler h = ga.handler;
            AlvoliaView cwr = ga.alvoliaView;
            ScanwordState sh = ga.history;
            QuestionLayoutData q = ga.puzzle;
            KeyboardCallback kb = ga.keyboard;
            LevelState probs = ga.progress;
            if (WordUtil.isWordSolved(probs, ga.selectedQuestion)) {
                game.closeHelp();
                return;
            }
            kb.clearFilled();
            KeyBuffer buffer = kb.getKeyState();
            int index = -1;
            MultiRoleHolder helpWindow = ga.helpWindow;
            if (helpWindow != null) {
                index = ((HelpWindowLayout) helpWindow.payload).cellsView.selectedIndex;
            }
            String[] values = buffer.slots;
            // The selected cell from AskForHelp is used if it is in range and still empty;
            // otherwise the first empty slot of the buffer is taken.
            if (index < 0 || index >= buffer.capacity || values[index] != null) {
                for(index = 0; values[index] != null; ++index){}
            }
            String letter = WordUtil.letterAt(index, q.answers[ga.selectedQuestion]);
            int x = q.ranges[ga.selectedQuestion].startCol, y = q.ranges[ga.selectedQuestion].startRow;
            // The offset moves along the word's single row or single column. Example: a horizontal
            // word starting at row 3, column 2 with index 2 gives column 4.
            if (q.ranges[ga.selectedQuestion].startRow == q.ranges[ga.selectedQuestion].endRow) x += index;
            else y += index;
            cwr.letters[y][x] = letter;
            cwr.imageMask[y][x] = true;
            // Progress stores revealed cells by row * columns + column. Example: row 3, column 4
            // with 9 columns gives 31.
            WordUtil.markRevealed(probs, y * q.columns + x);
            ga.filledMask |= (1 << index);
            values[index] = letter;
            // The buffer slot, free count, filled mask and key state are all updated for the same
            // index.
            buffer.freeSlots--;
            kb.markKeyUsed(index, letter);
            // Words whose extra letters were removed earlier have their keys redrawn with the
            // default update.
            if ((ga.revealedMask & (1 << ga.selectedQuestion)) != 0) {
                kb.updateKeysDefault(q.letterPools[ga.selectedQuestion], q.poolMask[ga.selectedQuestion], ga.filledMask, q.answers[ga.selectedQuestion]);
            }
            kb.refresh();
            cwr.invalidate();
            x = q.ranges[ga.selectedQuestion].startCol;
            y = q.ranges[ga.selectedQuestion].startRow;
            if (q.ranges[ga.selectedQuestion].startRow == q.ranges[ga.selectedQuestion].endRow) x += index;
            else y += index;
            // The revealed cell is recorded in the history.
            sh.recordCell(y, x);
            if (ga.sideListController != null) {
                long timestamp = sh.clock.now();
                ga.sideListController.leftPanel.touch(timestamp);
                ga.sideListController.rightPanel.touch(timestamp);
            }

            // Check for completion
            if (sh.isComplete()) {
                h.postDelayed(ga.nextRunnable, GAME_END_PAGE_DELAY_MS);
            } else if (WordUtil.isWordSolved(probs, ga.selectedQuestion)) {
                h.postDelayed(ga.createPendingTask(), GO_TO_NEXT_QUESTION_DELAY_MS);
            }
            game.closeHelp();
        }
    }

    public Class getEndPageClass(){
        // Returns GameEndPage as the class for the end page.
        return GameEndPage.class;
    }

    /**
     * Writes the current progress in the background. It does nothing before the loaded data and
     * controller exist.
     */
    public final void saveGameState(){
        if(database != null && game != null){
            LevelState curState = game.progress;
            int strLen = game.puzzle.answers.length;
            // The stored count is recomputed from the solved and marked bits limited to the answer
            // count before the state is written.
            curState.progressCount = LevelState.countBits(curState.bits, curState.markedBits0, curState.markedBits1, strLen);
            // A new LevelState is built from the current one and handed to the executor.
            LevelState toSave = new LevelState(curState);
            database.executor.execute(new TaskRunner(14, database, toSave));
        }
    }

    /**
     * true selects playColor and false helpColor, which AskForHelp passes when help opens.
     */
    public final void setSystemBarsColor(boolean playingOrComplete){
        int systemBarsColor = playingOrComplete ? playColor : helpColor;
        RootState state = rootContentHelper.rootState;
        if(state == null) return;
        // Colors change only for a root state of type 3 in mode 0; in any other state the call
        // does nothing.
        if(state.type != 3 || state.mode != 0) return;
        Window w = getWindow();
        if(w != null) {
            w.setNavigationBarColor(systemBarsColor);
        }
        View d = state.bar;
        // The root state's bar view, when present, gets the same color as the navigation bar.
        if(d != null){
            d.setBackgroundColor(systemBarsColor);
        }
    }
}
