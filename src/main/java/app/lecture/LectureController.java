/*
 * Holds one user's state for a lecture: the file list from a FileSource under the current filter,
 * those files grouped by their group key, and a Progress record per file that loadProgress loads
 * asynchronously. Two start timestamps measure view and play time, and recordView and
 * pauseTracking add the elapsed time to a file's Progress correct and wrong fields. Exam results
 * go into LectureTest records and exam sessions into a CacheStore keyed by shortHash of the file
 * key. Tutor chat threads use buildKey, a hash of the user and the current file. Several methods
 * dereference the current file's Progress, so they depend on loadProgress having filled
 * progressByFile.
 */
package app.lecture;

import com.google.gson.Gson;
import com.qualera.db.AppDB;
import com.qualera.db.AppSettings;
import com.qualera.db.Progress;

import app.dao.LectureTest;
import app.dao.TutorChat;
import app.exam.Config;
import app.exam.ExamResult;
import app.exam.ExamSession;
import app.exam.FileSource;
import app.exam.LectureFile;
import app.helpers.ArrayUtil;
import app.helpers.BackgroundTask;
import app.helpers.Clock;
import app.helpers.HashUtils;
import app.helpers.Preferences;

import quiz.AppServices;

import app.cache.CacheEntry;
import app.cache.CacheStore;

import app.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LectureController {

    private Config screen;
    private String lectureId = "";
    /**
     * Group keys in order of first appearance; filesByGroup maps each one to its files in list
     * order.
     */
    private List groupKeys = new ArrayList();
    private String userId = "";
    private Map filesByGroup = new HashMap();
    /**
     * Keyed by LectureFile instance and replaced as a whole by loadProgress.
     */
    private Map progressByFile = new HashMap();
    /**
     * Zero means the clock has not been started; the accumulate methods treat it as a restart.
     */
    private int viewStartTime = 0;
    private int playStartTime = 0;
    /**
     * When false, recordView skips play-time accumulation.
     */
    private boolean tracking = true;
    private List files = new ArrayList();
    private String filter = "";
    private FileSource fileSource;

    /**
     * The file list is fetched with the empty filter and groups stay empty until setFilter or
     * loadProgress runs. The viewer state restored here is the one saveState writes under the same
     * preference key.
     */
    public LectureController(Config config, FileSource source) {
        this.userId = AppSettings.getInstance().getUserName();
        this.screen = config;
        this.files = source.filesFor(this.filter);

        Preferences prefs = Preferences.getInstance();
        config.viewer.restoreState(prefs.getString("lecture_state_data"));
        source.reset();
        this.fileSource = source;
    }

    /**
     * Example: files A in g1, B in g2 and C in g1 give groupKeys [g1, g2] and g1 mapped to [A, C].
     */
    private void refreshGroups() {
        this.filesByGroup.clear();
        this.groupKeys.clear();
        this.files = this.fileSource.filesFor(this.filter);
        for (Object obj : this.files) {
            LectureFile lectureFile = (LectureFile) obj;
            String groupKey = lectureFile.group;
            if (!this.groupKeys.contains(groupKey)) {
                this.groupKeys.add(groupKey);
                this.filesByGroup.put(groupKey, new ArrayList());
            }
            List list = (List) this.filesByGroup.get(groupKey);
            list.add(lectureFile);
        }
    }

    /**
     * A first call or a null file only restarts the clock. Otherwise the elapsed time goes into
     * the file's Progress.wrong; for example start 100 and now 130 adds 30, and the start becomes
     * 130.
     */
    private void accumulatePlayTime(LectureFile file) {
        if (this.playStartTime == 0 || file == null) {
            this.playStartTime = (int) Clock.now();
            return;
        }

        Progress progress = (Progress) this.progressByFile.get(file);
        int now = (int) Clock.now();
        progress.wrong += now - this.playStartTime;
        this.playStartTime = now;
    }

    /**
     * Same scheme as accumulatePlayTime, but the elapsed time is added to Progress.correct.
     */
    private void accumulateViewTime(LectureFile file) {
        if (this.viewStartTime == 0 || file == null) {
            this.viewStartTime = (int) Clock.now();
            return;
        }

        Progress progress = (Progress) this.progressByFile.get(file);
        int now = (int) Clock.now();
        progress.correct += now - this.viewStartTime;
        this.viewStartTime = now;
    }

    /**
     * 通知 list loaded。
     */
    private static void notifyListLoaded(final ResultCallback callback, final List chats) {
        final List messages = new ArrayList();
        Iterator chatIterator = chats.iterator();
        while (chatIterator.hasNext()) {
            TutorChat chat = (TutorChat) chatIterator.next();
            messages.add(new ChatMessage(chat.message, chat.isTutor));
        }
        if (callback != null) {
            callback.onResult(messages);
        }
    }

    /**
     * 填充 record。
     */
    private static void fillRecord(final ExamResult result, final Boolean[] flags, LectureTest record) {
        Map data = result.toMap(false);
        Gson gson = new Gson();
        String json = gson.toJson(data);
        boolean newRecord = record.attemptCount == 0;
        flags[0] = Boolean.valueOf(newRecord);
        record.attemptCount++;

        if (newRecord) {
            record.firstResult = json;
            record.firstDate = Clock.now();
            record.firstScore = result.getTotalCorrectAttempts();
            record.firstTimeSpent = result.getTotalTime();
        }
        if (newRecord || record.isBetterResult(result.getTotalCorrectAttempts(), result.getTotalTime())) {
            record.bestResult = json;
            record.bestDate = Clock.now();
            record.bestScore = result.getTotalCorrectAttempts();
            record.bestTimeSpent = result.getTotalTime();
            record.bestAttemptNumber = record.attemptCount;
            flags[1] = true;
        }
        record.lastDate = Clock.now();
    }

    /**
     * 通知 done。
     */
    private static void notifyDone(final ResultCallback callback, final Boolean[] flags, LectureTest record) {
        if (callback != null) {
            callback.onResult(flags);
        }
    }

    /**
     * 生成缓存键的短 hash 版本。
     */
    public static String shortHash(String name) {
        String hash = HashUtils.hash(name);
        return hash.substring(0, 15);
    }

    /**
     * Keys are collected on the calling thread and the LectureTest rows are fetched in the
     * background. Only files with a Progress entry are summed, but fileCount counts every file, so
     * two tracked files scoring 100 and 50 among three files give 150 divided by 3.
     */
    public static void computeGroupStats(final List files, final String groupName, final Map progressByFile, final ResultCallback callback) {
        final List keys = new ArrayList();
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            keys.add(((LectureFile) iterator.next()).getKey());
        }

        // A one-element holder lets doInBackground pass its result to onPostExecute.
        final ModuleStats[] stats = new ModuleStats[1];

        BackgroundTask backgroundTask = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onResult(stats[0]);
                }
            }

            @Override
            public void doInBackground() {
                List findByCodes = AppDB.getInstance().getLectureTestDao().getByMaterialCodes(keys);
                Map codeMap = new HashMap();
                Iterator keyIterator = findByCodes.iterator();
                while (keyIterator.hasNext()) {
                    LectureTest test = (LectureTest) keyIterator.next();
                    codeMap.put(test.materialCode, test);
                }

                ModuleStats result = new ModuleStats();
                result.title = groupName;
                result.fileCount = files.size();

                Iterator fileIterator = files.iterator();
                while (fileIterator.hasNext()) {
                    LectureFile file = (LectureFile) fileIterator.next();
                    String code = file.getKey();
                    if (progressByFile.containsKey(file)) {
                        Progress progress = (Progress) progressByFile.get(file);
                        result.totalScore += progress.score;
                        result.totalWrong += progress.wrong;
                        result.totalCorrect += progress.correct;
                        if (file.isPaged()) {
                            result.pageFileCount++;
                            result.totalPages += file.attribute.PageCount;
                            result.totalDuration += file.attribute.Duration;
                        } else {
                            result.nonPageFileCount++;
                            result.totalMark += file.testAttribute.ObtainableMark;
                        }
                        // The limit of 100 matches the cap that updateProgressFor puts on stored
                        // scores.
                        if (progress.score >= 100) {
                            if (file.isPaged()) {
                                result.completedPageFiles++;
                            } else {
                                result.completedOtherFiles++;
                            }
                        }
                        // Page views and watch time are parsed from the JSON kept in lastAnswer.
                        PageProgress pages = new PageProgress(progress.lastAnswer);
                        result.totalViews += pages.pageViewCount;
                        result.totalWatchTime += pages.watchTime;
                        if (codeMap.containsKey(code)) {
                            LectureTest test = (LectureTest) codeMap.get(code);
                            result.totalFirstScore += test.firstScore;
                            result.totalBestScore += test.bestScore;
                        }
                    }
                }
                result.totalScore /= result.fileCount;
                stats[0] = result;
            }
        });
        backgroundTask.execute();
    }

    /**
     * The play clock always restarts, so paused time is not counted as play. The view clock keeps
     * the mark pauseTracking set, so the paused span is counted as view time at the next
     * accumulation.
     */
    public void resumeTracking() {
        this.tracking = true;
        int now = (int) Clock.now();
        this.playStartTime = now;
        if (this.viewStartTime == 0) {
            this.viewStartTime = now;
        }
    }

    /**
     * Adds both pending times to the current file and persists its Progress.
     */
    public void pauseTracking() {
        this.tracking = false;
        Clock.now();
        LectureFile file = this.fileSource.current();
        accumulateViewTime(file);
        this.accumulatePlayTime(file);
        Progress progress = (Progress) this.progressByFile.get(file);
        Progress.updateOne(progress, null);
    }

    /**
     * Uses the viewer's current file rather than the FileSource's. The viewer state goes to the
     * key the constructor reads back.
     */
    public void saveState() {
        LectureFile file = this.screen.viewer.getCurrentFile();
        Progress progress = (Progress) this.progressByFile.get(file);
        Progress.updateOne(progress, null);

        String state = this.screen.viewer.getState();
        Preferences prefs = Preferences.getInstance();
        prefs.putString("lecture_state_data", state);
    }

    public void updateRecord(final ExamResult result, LectureFile file, final ResultCallback callback) {
        final LectureFile target = file == null ? this.fileSource.current() : file;
        // The flags array is shared by both callbacks so that what fillRecord sets reaches
        // notifyDone.
        final Boolean[] flags = new Boolean[2];
        flags[1] = Boolean.valueOf(false);
        // Both flags start as false.
        flags[0] = flags[1];

        LectureTest.findOrCreate(target, new ResultCallback() {
            @Override
            public void onResult(Object entity) {
                fillRecord(result, flags, (LectureTest) entity);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object entity) {
                notifyDone(callback, flags, (LectureTest) entity);
            }
        });
    }

    /**
     * Writes in the background under shortHash of the file key, the same key loadRecord reads.
     */
    public void uploadStats(final ExamSession session, LectureFile file) {
        final LectureFile target = file == null ? this.fileSource.current() : file;

        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
            }

            @Override
            public void doInBackground() {
                CacheStore store = AppServices.createConfig();
                Map data = session.toMap(true);
                String key = LectureController.shortHash(target.getKey());
                store.put(new CacheEntry(key, data, 0));
            }
        });
        task.execute();
    }

    public void updateStats(PageProgress progress) {
        updateStatsFor(progress, null);
    }

    /**
     * Changes lastAnswer only in memory; it is written to storage later by flushRecord,
     * pauseTracking, saveState or recordView.
     */
    public void updateStatsFor(PageProgress progress, LectureFile file) {
        LectureFile target = file == null ? this.fileSource.current() : file;
        Progress record = (Progress) this.progressByFile.get(target);
        record.lastAnswer = progress.toJson2();
    }

    /**
     * A blank key falls back to getCacheKey. Each message is stamped with the current file's key
     * and the current time.
     */
    public void submitRecords(List records, String key, Runnable callback) {
        String queryKey = key;
        if (ArrayUtil.isBlank(queryKey)) {
            queryKey = getCacheKey();
        }
        List list = new ArrayList();

        for (Object obj : records) {
            ChatMessage message = (ChatMessage) obj;
            TutorChat chat = new TutorChat();
            chat.threadCode = queryKey;
            chat.materialCode = this.fileSource.current().getKey();
            chat.message = message.content;
            chat.isTutor = message.fromAssistant;
            chat.entryDate = Clock.now();
            list.add(chat);
        }
        TutorChat.saveAll(list, callback);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        this.refreshGroups();
    }

    public void flushRecord(LectureFile file, Runnable callback) {
        LectureFile target = file == null ? this.fileSource.current() : file;
        Progress record = (Progress) this.progressByFile.get(target);
        Progress.updateOne(record, callback);
    }

    public void sync(Runnable callback) {
        syncKey("", callback);
    }

    /**
     * A blank key falls back to buildKey(""), the same thread that loadRecords and getCacheKey
     * use.
     */
    public void syncKey(String key, Runnable callback) {
        String threadKey = key;
        if (ArrayUtil.isBlank(threadKey)) {
            threadKey = buildKey("");
        }
        TutorChat.clearThread(threadKey, callback);
    }

    public PageProgress getCurrentStats() {
        return getStats(null);
    }

    /**
     * Each call parses a new PageProgress, so edits to it count only after they are passed to
     * updateStats.
     */
    public PageProgress getStats(LectureFile file) {
        LectureFile target = file == null ? this.fileSource.current() : file;
        Progress record = (Progress) this.progressByFile.get(target);
        return new PageProgress(record.lastAnswer);
    }

    public void loadRecords(final ResultCallback callback, String key) {
        String threadKey = key;
        if (ArrayUtil.isBlank(threadKey)) {
            threadKey = buildKey("");
        }
        TutorChat.loadRecent(threadKey, new ResultCallback() {
            @Override
            public void onResult(Object entity) {
                notifyListLoaded(callback, (List) entity);
            }
        });
    }

    public String getCacheKey() {
        return buildKey("");
    }

    /**
     * Concatenates the user id, the current file key and the input, then keeps the first 20
     * characters of the hash. Equal inputs always give the same key.
     */
    public String buildKey(String input) {
        String data = this.userId + this.fileSource.current().getKey() + input;
        String hash = HashUtils.hash(data);
        return hash.substring(0, 20);
    }

    public List getFiles() {
        return this.files;
    }

    public Map<LectureFile, Progress> getProgressByFile() {
        return this.progressByFile;
    }

    public Map<String, List> getFilesByGroup() {
        return this.filesByGroup;
    }

    /**
     * The callback receives null when the cache has no entry for the key or the entry holds no
     * data.
     */
    public void loadRecord(LectureFile file, final ResultCallback callback) {
        final LectureFile target = file == null ? this.fileSource.current() : file;
        final ExamSession[] sessionHolder = new ExamSession[1];

        new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                callback.onResult(sessionHolder[0]);
            }

            @Override
            public void doInBackground() {
                CacheStore store = AppServices.createConfig();
                String key = LectureController.shortHash(target.getKey());
                if (!store.contains(key)) {
                    sessionHolder[0] = null;
                    return;
                }
                CacheEntry entry = store.get(key);
                Map data = (Map) entry.data;
                if (data == null) {
                    sessionHolder[0] = null;
                } else {
                    sessionHolder[0] = new ExamSession(data);
                }
            }
        }).execute();
    }

    public FileSource getFileSource() {
        return this.fileSource;
    }

    public List<String> getGroupKeys() {
        return this.groupKeys;
    }

    public androidx.lifecycle.MutableLiveData<LectureFile> getMaterial() {
        return this.screen.currentMaterial;
    }

    public Config getProfile() {
        return this.screen;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Replaces the whole progress map and regroups the files before calling back.
     */
    public void loadProgress(final Runnable callback) {
        Progress.syncProgress(this.fileSource.fileList, new AppDB.Callback() {
            @Override
            public void onResult(Object data) {
                LectureController.this.progressByFile = (Map) data;
                LectureController.this.refreshGroups();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * indexOf returns -1 when the current file is not in the filtered list, so isFirst is then
     * false. isLast is true for an empty list, because -1 equals 0 - 1.
     */
    public boolean isFirst() {
        int index = this.files.indexOf(this.fileSource.current());
        return index == 0;
    }

    public boolean isLast() {
        int index = this.files.indexOf(this.fileSource.current());
        return index == this.files.size() - 1;
    }

    public void recordPlay(LectureFile file) {
        recordView(file, null);
    }

    /**
     * Attempts are counted on the current file, but the elapsed time goes to the file argument.
     * When that argument is null the clocks only restart. When it differs from the current file,
     * both records are saved.
     */
    public void recordView(LectureFile file, Runnable callback) {
        Clock.now();

        LectureFile current = this.fileSource.current();
        Progress progress = (Progress) this.progressByFile.get(current);
        this.accumulateViewTime(file);

        if (this.tracking) {
            this.accumulatePlayTime(file);
        }
        progress.attempts++;

        List records = new ArrayList();
        records.add(progress);
        if (file != null && file != current) {
            Progress other = (Progress) this.progressByFile.get(file);
            records.add(other);
        }

        Progress.updateAll(records, callback);
    }

    public boolean updateProgress(int score) {
        return updateProgressFor(score, null);
    }

    /**
     * Caps the score at 100 and only ever raises it, returning whether it changed, without saving.
     * For example, a stored 60 with a score of 150 becomes 100 and returns true; a later 80
     * returns false.
     */
    public boolean updateProgressFor(int score, LectureFile file) {
        LectureFile target = file == null ? this.fileSource.current() : file;
        int percent = Math.min(100, score);
        Progress record = (Progress) this.progressByFile.get(target);

        if (record.score >= percent) {
            return false;
        }
        record.score = percent;
        return true;
    }
}
