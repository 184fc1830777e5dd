/*
 * Adds onboarding notices through AnalyticsLogger. An upgrade notice is added only when AppConfig
 * reports an upgrade, and a welcome notice is added on every call after it. Bracketed tokens in
 * both texts are replaced by AppConfig.fillPlaceholders before the text is stored. The category
 * strings come from EventType, which the list adapter upper-cases and looks up to pick each row's
 * icon.
 */
package app.home;

import java.util.HashMap;
import java.util.Map;

import app.helpers.AppConfig;

public abstract class WelcomeMessages {

    public static void showOnboardingMessages() {

        // On an upgrade both notices are added, the upgrade notice first.
        if (AppConfig.isUpgrade()) {

            // Only the bracketed version token in this text is substituted; the rest is stored
            // exactly as written.
            String upgradeMessage = AppConfig.fillPlaceholders("🎉 Last season, our users embarked on an unforgettable journey with us, emerging victorious in the JAMB UTME. " +
                    "Their success stories are nothing short of inspiring! Here are the top achievers who have set new records:\n\n" +
                    "1. 🌟 Adeyemi Grace Temitope, with an outstanding score of 365 in the 2024 UTME, was awarded a scholarship of NGN 100,000 for her exceptional performance.\n\n" +
                    "2. 🏆 Okafor Daniel Chukwuma, scoring an impressive 363 in the 2024 UTME, also claimed a scholarship prize of NGN 100,000. Their dedication and hard work paid off immensely!\n\n" +
                    "But that's not all! Our UTME Challenge brought even more competitive performances. These champions combined their JAMB scores with their Challenge scores to secure victory:\n" +
                    "  - Bello Samuel Ayomide: JAMB Score - 358, UTME Challenge Score - 362\n" +
                    "  - Nwosu Peter Ikenna: JAMB Score - 358, UTME Challenge Score - 342\n" +
                    "  - Eze John: JAMB Score - 352, UTME Challenge Score - 358\n" +
                    "  - Eze Matthew: JAMB Score - 347, UTME Challenge Score - 353\n" +
                    "  - Musa Ibrahim Sani: JAMB Score - 361, UTME Challenge Score - 315\n\n" +
                    "Each of these outstanding achievers was rewarded with a scholarship of NGN 100,000! 🎓💰 Their stories inspire us to reach even greater heights.\n\n" +
                    "Now, it's your turn! The [ProductVersion] UTME Challenge is just around the corner! 📆 Start preparing today and keep an eye on the competition dates. " +
                    "Remember, your private practice predicts your public performance. Let's rise and shine together, and make this your year of success! ☀️🚀\n");

            // One action entry: the key names the challenge screen and the value is the label
            // shown for it.
            Map<String, String> actions = new HashMap<>();
            actions.put("ChallengeActivity", "Check Challenge");

            // The CHALLENGE category makes the adapter show the trophy icon for this row.
            AnalyticsLogger.addNotice("It's Your Turn To Shine!", upgradeMessage, EventType.CHALLENGE.toString(), actions, true);
        }
        // Added whether or not this is an upgrade; the name, version and exam tokens are filled in
        // by fillPlaceholders.
        String welcomeMessage = AppConfig.fillPlaceholders("🚀 Welcome to an exhilarating learning journey on this platform! " +
                "Prepare to witness the birth of your inner genius as we embark on an educational adventure with [ProductName] [ProductVersion]:\n\n" +
                "📚 Rigorous Practice: Immerse yourself in relentless practice with authentic [ExamName] questions.\n\n" +
                "📘 Curriculum-Based Materials: Access comprehensive study materials offline, meticulously designed to align with your curriculum.\n\n" +
                "🧠 Interactive Learning: Engage in interactive, topic-based exercises that make learning a breeze.\n\n" +
                "🤖 AI Tutor: Meet our AI Tutor powered by ChatGPT, your intelligent companion on this quest.\n\n" +
                "✏️ Science Note: Write out math expressions, variables, or scientific formulas naturally using a stylus or touch. " +
                "Watch as our offline AI-powered tool solves both simple and complex problems, displaying the solution right next to your handwritten work in a beautifully human-like script. " +
                "You can also plot graphs and even see them come to life with animations!\n\n" +
                "🎮 Educational Games: Brace yourself for mind-blowing educational games that will spark your curiosity.\n\n" +
                "🏆 Weekly Competitions: Join our weekly competitions for a chance to win amazing prizes and showcase your skills.\n\n" +
                "📖 Educational Resources: Dive into a treasure trove of resources, including dictionaries and literary books.\n\n" +
                "🌟 And that's just the beginning! There's so much more in store for you...\n\n" +
                "🚀 So, fasten your seatbelt, don your thinking cap, and together, we will conquer [ExamName] [ProductVersion]! Get ready to unleash your full potential! 💪🌟");

        // An empty action map is passed, and the OTHER category leaves the adapter's default
        // feedback icon on this row.
        AnalyticsLogger.addNotice("Welcome Onboard! 👋", welcomeMessage,
                EventType.OTHER.toString(), new HashMap<String, String>(), true);
    }
}
