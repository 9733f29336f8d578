/*
 * Default documents of the health-data server stand-in (see HealthServer): the resource files the
 * app reads (configure, survey, upgrade, branding, sponsors, themes, background, menu modules), the
 * app/domain list, the device list, and plain weekly pregnancy content made from the short texts
 * below, one entry per week, in the shapes the app's parsers read (IAEPregnancyData,
 * IAESymptomData, IAEForumData). Tests may replace any document through HealthStore.putDocument.
 */
package healthserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every document is built once from the fixed tables here. Weeks within a stage repeat the same
 * body, to-do and tip texts, and symptom shares repeat across a trimester. Each forum always gets
 * two posts, timestamped 3600 and 7200 below HealthStore.now() / 1000. Page and image links all
 * point at CONTENT_HOST.
 */
final class HealthContent {

    static final String RES = "/resources/mobile-apps/ie";
    /** Host put into content links; every served name reaches the same server. */
    static final String CONTENT_HOST = "https://platform.healthapi.example";

    private static final String[] BABY = {
        "There is no baby yet: week 0 counts from the first day of your last period.",
        "Your body gets ready to release an egg.",
        "An egg is released and may be fertilized.",
        "The fertilized egg divides into a ball of cells on its way to the uterus.",
        "The embryo settles into the lining of the uterus.",
        "The heart and the neural tube begin to form.",
        "A heartbeat may show on an early ultrasound.",
        "Small buds that become arms and legs are growing.",
        "Fingers and toes begin to form.",
        "The embryo is about 2 cm long.",
        "All vital organs are in place and start to work.",
        "Your baby is about 4 cm long and moves, too lightly to feel.",
        "Reflexes develop; the fingers open and close.",
        "The vocal cords form; your baby is about 7 cm long.",
        "Your baby can squint and frown.",
        "Bones harden and your baby senses light.",
        "Your baby is about 12 cm long and makes sucking movements.",
        "Fat begins to build up under the skin.",
        "Your baby may start to hear sounds.",
        "A protective coating covers the skin.",
        "Halfway: your baby is about 25 cm from head to heel.",
        "Kicks get stronger and easier to feel.",
        "Eyebrows and eyelids are formed.",
        "Your baby weighs about 500 g.",
        "The lungs grow branches and cells that help breathing later.",
        "Your baby reacts to your voice.",
        "The eyes begin to open.",
        "Your baby sleeps and wakes at regular times.",
        "Your baby weighs about 1 kg and can blink.",
        "Muscles and lungs keep maturing.",
        "Your baby is about 40 cm long.",
        "The brain grows fast.",
        "Your baby practices breathing movements.",
        "Bones harden, while the skull stays soft.",
        "Your baby weighs about 2 kg.",
        "There is less room to move, so kicks feel different.",
        "Your baby may turn head down.",
        "Your baby is now early term.",
        "Your baby weighs about 3 kg and is ready for birth.",
        "The lungs are mature.",
        "Your due date: your baby is ready to meet you.",
    };
    /** First week of each stage; BODY, TODO and TIP hold one text per stage. */
    private static final int[] STAGES = {0, 4, 8, 13, 18, 23, 28, 33, 37};
    private static final String[] BODY = {
        "Your body prepares for pregnancy; folic acid and a balanced diet help.",
        "Early signs such as tiredness, nausea or tender breasts may appear.",
        "Your uterus grows and you may need to urinate more often.",
        "Energy often comes back in the second trimester.",
        "Your bump shows and you may feel the first movements.",
        "Back pain and leg cramps are common as your weight shifts.",
        "The third trimester begins; you may feel short of breath.",
        "Practice contractions may come and go.",
        "Your body gets ready for labor; watch for regular contractions.",
    };
    private static final String[] TODO = {
        "Start taking a prenatal vitamin with folic acid.",
        "Book your first prenatal visit.",
        "Ask your doctor about first-trimester screening.",
        "Plan how and when to share the news.",
        "Schedule the mid-pregnancy ultrasound.",
        "Ask about the glucose screening test.",
        "Start counting your baby's kicks each day.",
        "Pack your hospital bag.",
        "Install the car seat and keep your doctor's number at hand.",
    };
    private static final String[] TIP = {
        "Cut down on alcohol and caffeine while you try to conceive.",
        "Small, frequent meals can ease nausea.",
        "Drink plenty of water through the day.",
        "Gentle exercise such as walking or swimming keeps you fit.",
        "Sleep on your side with a pillow between your knees.",
        "Put your feet up to ease swelling.",
        "Rest when you can; your body works hard now.",
        "Learn the signs of labor and when to call your doctor.",
        "Stay close to home and keep your phone charged.",
    };
    private static final int[] BABY_STAGES = {0, 2, 6, 10, 14, 20, 26, 34, 40};
    private static final String[] NEWBORN = {
        "Your newborn sleeps most of the day and feeds every few hours.",
        "Your baby starts to focus on faces close by.",
        "Your baby may smile back at you.",
        "Your baby holds the head up for short moments.",
        "Your baby laughs and reaches for toys.",
        "Your baby may roll over and sit with support.",
        "Your baby may start solid foods and sit alone.",
        "Your baby may crawl and pull up to stand.",
        "Your baby may say a first word and take first steps.",
    };
    private static final String[] PARENT = {
        "Rest when your baby sleeps and accept help.",
        "Your body heals; bleeding and cramps fade over the weeks.",
        "Talk with your doctor at your postpartum check-up.",
        "Gentle walks help you regain strength.",
        "Share night feeds if you can.",
        "Keep up a routine that suits you both.",
        "Babyproof your home as your baby moves more.",
        "Keep small objects out of reach.",
        "Enjoy the first milestones together.",
    };
    private static final String[] BABY_TODO = {
        "Book your baby's first check-up.",
        "Note feeds, sleep and diapers for the first visits.",
        "Ask about your baby's vaccination schedule.",
        "Plan some tummy time each day.",
        "Read aloud and sing to your baby.",
        "Ask your doctor when to start solid foods.",
        "Check that furniture is fixed to the wall.",
        "Put gates at the top and bottom of stairs.",
        "Plan your baby's first-year check-up.",
    };
    private static final String[] BABY_TIP = {
        "Always lay your baby on the back to sleep.",
        "Wash your hands before feeds.",
        "Ask for help when you feel overwhelmed.",
    };
    /** Symptom names (the app's data definitions) and the share of women with it per trimester. */
    private static final String[] SYMPTOMS = {
        "Fatigue", "Nausea", "Bloating", "Breast tenderness", "Food cravings", "Acid reflux", "Back pain",
        "BP increase", "Cervical thinning", "Constipation", "Contractions", "Cramps", "Diarrhea", "Dizziness",
        "Fainting", "Food aversion", "Headache", "Heartburn", "Hemorrhoids", "Indigestion", "Itching", "Leg cramps",
        "Morning sickness", "Nasal congestion", "Nipple soreness", "Nosebleed", "Numbness/tingling", "Spotting",
        "Stretch marks", "Swelling", "Urination", "Vaginal bleeding", "Varicose veins", "Vomiting", "Acne",
        "Mood swings", "Rib pain",
    };
    private static final int[][] SHARE = {
        {62, 35, 55}, {58, 20, 8}, {45, 30, 35}, {55, 25, 20}, {40, 45, 30}, {15, 30, 45}, {20, 40, 60},
        {3, 5, 10}, {1, 2, 15}, {35, 40, 40}, {2, 10, 45}, {30, 20, 30}, {10, 10, 12}, {20, 18, 12},
        {3, 3, 3}, {40, 20, 10}, {30, 25, 15}, {20, 35, 50}, {8, 15, 30}, {20, 30, 40}, {10, 20, 30}, {5, 25, 45},
        {55, 15, 5}, {15, 25, 25}, {25, 15, 20}, {10, 15, 12}, {5, 10, 25}, {12, 5, 5},
        {2, 25, 45}, {5, 30, 60}, {50, 30, 65}, {8, 3, 5}, {3, 12, 25}, {30, 8, 5}, {20, 15, 10},
        {50, 35, 40}, {1, 10, 30},
    };
    private static final String[][] FORUMS = {
        {"/forums/Pregnancy-Social/show/1541", "Pregnancy social"},
        {"/forums/First-Time-Parents-with-0-6-Month-Old-Baby-/show/1039", "First-time parents"},
        {"/forums/Parenting-Babies-Newborn-to-1-year/show/1851", "Parenting babies"},
        {"/forums/Postpartum-Depression-PPD/show/309", "After the birth"},
    };

    private HealthContent() {
    }

    /** Puts every default document into the map (path -> body). */
    static void seed(Map<String, String> docs) {
        String apps = Json.write(HealthStore.ok(Json.obj("apps", Json.list(Json.obj(
                "android_package", "org.renbenex.iamexpecting", "name", "Pregnancy Tracker",
                "domain", Json.obj("domain_id", 1L, "domain_name", "RenbeNex", "domain_url", HealthServer.DEFAULT_HOST),
                "img", images("app_icon"))))));
        docs.put("/hapi/v1/renbenex_applications.json", apps);
        docs.put("/domains.json", Json.write(HealthStore.ok(Json.list(Json.obj("id", "1", "name", "RenbeNex",
                "hostname", HealthServer.DEFAULT_HOST, "logo_img", image("domain_logo", "xhdpi"))))));
        docs.put("/hapi/v1/devices.json", Json.write(HealthStore.ok(Json.obj("devices", Json.list(
                Json.obj("device_id", 1L, "name", "Step Counter", "icon", image("device_steps", "xhdpi")),
                Json.obj("device_id", 2L, "name", "Body Scale", "icon", image("device_scale", "xhdpi")))))));
        docs.put(RES + "/configure.json", Json.write(HealthStore.ok(Json.obj("prompt_to_rate_count_threshold", 10L,
                "analytics", Json.obj(), "ab_testing", Json.obj(), "dont_show_tip_threadhold", 5L))));
        docs.put(RES + "/survey.json", "{}");
        docs.put(RES + "/upgrade/android.json", Json.write(Json.obj("min_version", "0.0.0", "buggy_blacklist", "",
                "upgrade_title", "Update available", "upgrade_message", "A newer version of the app is available.")));
        docs.put(RES + "/branding.json", Json.write(Json.obj("top_bar_bg_color", "#D81B60", "top_bar_text_color", "#FFFFFF",
                "interactive_primary_color", "#D81B60", "interactive_secondary_color", "#FFFFFF",
                "app_url", Json.obj("android", "org.renbenex.iamexpecting"))));
        docs.put(RES + "/sponsors.json", Json.write(Json.obj("resources", Json.obj("name", "resources",
                "title", "Pregnancy resources", "title_menu", "Resources", "url", CONTENT_HOST + RES + "/pages/resources.html",
                "image", images("sponsor"), "color", "#F8BBD0"))));
        docs.put(RES + "/pages/resources.html", page("Pregnancy resources", "Helpful reading for every week of pregnancy."));
        docs.put(RES + "/themes.json", Json.write(Json.obj(
                "Blossom", Json.obj("thumbnail", images("theme_blossom"), "background", images("theme_blossom_bg")),
                "Meadow", Json.obj("thumbnail", images("theme_meadow"), "background", images("theme_meadow_bg")))));
        docs.put(RES + "/background/background_image.json", Json.write(images("home_background")));
        docs.put(RES + "/menu_v2.json", Json.write(HealthStore.ok(Json.obj("tab_modules", Json.list(),
                "menu_modules", Json.list(), "ref_modules", Json.list(), "app_widgets", Json.list()))));
        docs.put(RES + "/menu.json", Json.write(HealthStore.ok(Json.obj("modules", Json.list(),
                "dashboard_widgets", Json.list(), "adherence_content", Json.list(), "static_content", Json.list()))));
        docs.put(RES + "/tips.json", Json.write(Json.obj("tips", tips())));
        for (int w = 0; w <= 40; w++) {
            int s = stage(STAGES, w);
            docs.put(RES + "/pregnancy_data/week_" + w, week("week_" + w, "Week " + w, BABY[w], BODY[s], TODO[s], TIP[s], docs));
            docs.put(RES + "/symptoms_data/week_" + w, symptoms(w));
        }
        for (int w = 0; w <= 45; w++) {
            int s = stage(BABY_STAGES, w);
            // BABY_TIP has three texts, so the stages cycle through them: stage 4 gets
            // BABY_TIP[1], and weeks 40 to 45 share stage 8 and BABY_TIP[2].
            docs.put(RES + "/pregnancy_data/baby_week_" + w, week("baby_week_" + w, "Baby week " + w, NEWBORN[s], PARENT[s],
                    BABY_TODO[s], BABY_TIP[s % BABY_TIP.length], docs));
        }
        long now = HealthStore.now() / 1000;
        for (String[] f : FORUMS) {
            List<Object> posts = new ArrayList<Object>();
            for (int n = 1; n <= 2; n++) {
                String thread = f[0].replace("/show/", "/threads/") + "-" + n;
                posts.add(Json.obj("name", f[1] + ": topic " + n, "text", "Share your questions and tips with other parents.",
                        "timestamp", now - n * 3600L, "url", thread));
            }
            docs.put(f[0] + ".json", Json.write(Json.obj("recent_activity", posts)));
        }
    }

    /** GET /resources/mobile-apps/ie/forum_data/<year>: the due-month forum path per month "1".."12". */
    static String forumMonths(String year) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int month = 1; month <= 12; month++) {
            m.put(String.valueOf(month), String.format(Locale.US, "/forums/due-date-%s-%02d/show/%s%02d", year, month, year, month));
        }
        return Json.write(m);
    }

    /** Tips for /microservices/tips.json, in the categories the app asks for. */
    static List<Object> tips() {
        String[][] t = {
            {"fitness", "Keep moving", "A daily walk of 30 minutes is a good habit."},
            {"fitness", "Stretch", "Gentle stretching eases stiff muscles."},
            {"nutrition", "Eat colors", "Fill half your plate with fruit and vegetables."},
            {"nutrition", "Iron", "Beans, lean meat and greens are rich in iron."},
            {"weight loss", "Steady pace", "Healthy weight change is slow and steady."},
            {"weight loss", "Water first", "A glass of water before meals helps you feel full."},
        };
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < t.length; i++) {
            out.add(Json.obj("id", (long) (i + 1), "title", t[i][1], "text", t[i][2], "categories", t[i][0]));
        }
        return out;
    }

    static String image(String name, String density) {
        return CONTENT_HOST + "/resources/images/" + name + "_" + density + ".png";
    }

    /** An image object keyed by density, as MTBrandUtil.getURLForImage reads it. */
    static Map<String, Object> images(String name) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String d : new String[] {"mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"}) {
            m.put(d, image(name, d));
            m.put(d + "_tablet", image(name, d + "_tablet"));
        }
        return m;
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /**
     * Gives the index of the last start at or below the week: with STAGES, week 15 gives 3 (13 ≤
     * 15 < 18), and week 40 gives the last index, 8.
     */
    private static int stage(int[] starts, int week) {
        int s = 0;
        while (s + 1 < starts.length && week >= starts[s + 1]) {
            s++;
        }
        return s;
    }

    private static String week(String name, String title, String baby, String body, String todo, String tip,
                               Map<String, String> docs) {
        String pageUrl = CONTENT_HOST + RES + "/pages/" + name + ".html";
        docs.put(RES + "/pages/" + name + ".html", page(title, baby + " " + body));
        return Json.write(Json.obj(
                "this_week_1", Json.obj("header", "Your baby this week", "title", title, "text", baby, "url", pageUrl + "#baby"),
                "this_week_2", Json.obj("header", "Your body this week", "title", title, "text", body, "url", pageUrl + "#body"),
                "video_1", Json.obj("header", "Baby's development", "title", title + " video", "text", baby, "url", pageUrl + "#video1"),
                "video_2", Json.obj("header", "Your pregnancy", "title", title + " video", "text", body, "url", pageUrl + "#video2"),
                "article_1", Json.obj("header", "Read more", "title", title + ": what to expect", "url", pageUrl + "#article"),
                "todo_1", Json.obj("header", "To do", "text", todo),
                "tip_1", Json.obj("header", "Health tip", "text", tip)));
    }

    /** { "<symptom>": "NN % of women ..." } for the trimester of the week (before week 4: fewer). */
    private static String symptoms(int week) {
        int t = week < 14 ? 0 : week < 28 ? 1 : 2;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < SYMPTOMS.length; i++) {
            // Before week 4 the first-trimester share is scaled by (week + 1) / 5 in integer
            // steps: Fatigue's 62 gives 12 in week 0 and 49 in week 3. A share of 1 stays 0 there,
            // so that symptom is left out of those weeks.
            int share = week < 4 ? SHARE[i][0] * (week + 1) / 5 : SHARE[i][t];
            if (share > 0) {
                // A name whose second letter is a capital, such as "BP increase", keeps its case,
                // while the others are lowercased. %02d pads a share of 5 to "05".
                m.put(SYMPTOMS[i], String.format(Locale.US, "%02d %% of women report %s in week %d.", share,
                        Character.isUpperCase(SYMPTOMS[i].charAt(1)) ? SYMPTOMS[i] : SYMPTOMS[i].toLowerCase(Locale.US), week));
            }
        }
        return Json.write(m);
    }
}
