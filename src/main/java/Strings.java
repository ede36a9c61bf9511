/*
 * Strings holds the game's texts as one flat array of key/text pairs. load turns the array into a
 * Hashtable, and get looks keys up in it. get works before load too: it then returns the key
 * itself, and it does the same for a key that is missing.
 */
import java.util.Hashtable;

/** The game's texts: key to English text. */
public final class Strings {
    /**
     * Even indices hold keys and odd indices hold their texts, so the array must have an even
     * length or load fails at i + 1. A text may contain '\n', which TextWrapper.wrap treats as a
     * forced line break. Some texts keep a trailing space, and load stores them unchanged.
     */
    private static final String[] table = {
        "ENABLE_SOUNDS", "Enable sounds?", "YES", "Yes", "NO", "No",
        "SKIP", "Skip", "MAIN_MENU", "Main menu", "CONTINUE", "Continue",
        "STORY_MODE", "Story mode", "SURVIVAL_MODE_MENU", "Survival mode", "TOP_SCORE", "Top scores",
        "OPTIONS", "Options", "QUIT", "Quit", "SOUNDS", "Sounds",
        "SOUNDS_VOLUME", "Volume", "VIBRATIONS", "Vibrations", "ON", "On",
        "OFF", "Off", "EASY", "Easy", "MEDIUM", "Medium",
        "HARD", "Hard", "BACK", "Back", "LOADING", "Loading",
        "PRESS_FIVE", "Press 5", "WAVE", "Wave", "SCORE", "Score",
        "MONEY", "Money", "HEALTH", "Health", "CONTINUE_DEAD", "You are dead. Continue?",
        "ENTER_NAME", "Enter name", "ENTER_PASSWORD", "Enter password", "OK", "OK",
        "CLEAR", "Clear", "SEND", "Send", "SYNC", "Sync",
        "VERIFYING", "Verifying...", "SENDING", "Sending...", "SYNCHRONIZING", "Synchronizing...",
        "CANT_CONNECT", "Cannot connect.", "WRONG_PASSWORD", "Wrong password.", "DAMAGE", "Damage",
        "SPLASH", "Splash ", "BOLT", "Bolt ", "UNCONSCIOUS", "Unconscious ",
        "CHARGING", "Charging ", "TIME", "time", "COUNT", "count",
        "RANGE", "Range", "SPEED", "Speed", "COOLING", "Cooling",
        "ARMOR", "Armor", "PHYSICAL_RES", "Physical res.", "ACID_RES", "Acid res.",
        "MEDIUM_GUNS", "Medium guns", "BIG_GUNS", "Big guns", "PRICE", "Price:",
        "UNDER_DEVELOPMENT", "Under development", "LOCKED", "Locked",
        "MOV_1", "Use the arrow keys or 2, 4, 6 and 8 to move the soldier.",
        "MOV_2", "Pick up what the aliens leave behind: health and money.",
        "MOV_3", "The gauge at the top shows the heat of your gun.",
        "MOV_4", "This bar shows your life. Keep it from running out.",
        "MOV_5", "Kill aliens quickly to raise the score multiplier.",
        "MOV_6", "Press the right soft key to open the shop and buy upgrades.",
        "MOV_7", "Press the left soft key to pause the game.",
        "MOV_8", "Find the exit of the base to go on.",
        "MOV_9", "Quiet in here. Too quiet. Let's find the way out.",
        "MOV_10", "What was that? The whole floor is shaking.",
        "MOV_11", "Something big is moving below the base.",
        "MOV_12", "My gun is still locked. I had better not meet them yet.",
        "MOV_13", "I have to reach the lower levels.",
        "MOV_14", "Base, do you read me? The signal is breaking up...",
        "MOV_15", "Soldier, this is the commander. Can you hear me?",
        "MOV_16", "We lost you for an hour. Report your position.",
        "MOV_17", "I am in the lower sector. The aliens are everywhere.",
        "MOV_18", "Your weapon lock is released. You are free to fire.",
        "MOV_19", "About time. What are my orders?",
        "MOV_20", "Clear the sector and find the way to the reactor.",
        "MOV_21", "Listen carefully. We have little time.",
        "MOV_22", "I am listening.",
        "MOV_23", "Read the briefing I am sending you now.",
        "MOV_24", "Receiving it.",
        "MOV_25", "6.6.2382 \n Nimbux No9L \n The colony stopped answering three days ago. The aliens came up from the mines and took the base. Clear every sector, reach the reactor and find out where they come from.",
        "MOV_26", "So that is what happened here.",
        "MOV_27", "Nobody is left alive in this sector.",
        "MOV_28", "Time to pay them back.",
        "MOV_29", "The shop still works. I can upgrade my guns.",
        "MOV_30", "Let's move.",
        "MOV_31", "The soldier reaches the gate of the inner base.",
        "MOV_32", "Commander, I made it to the gate.",
        "MOV_33", "There are holes in the floor everywhere.",
        "MOV_34", "That is where they come from. Do not stay near them.",
        "MOV_35", "Understood. What is behind the gate?",
        "MOV_36", "The old mine shafts. Our scans show heavy movement there.",
        "MOV_37", "Then that is where I am going.",
        "MOV_38", "Good luck, soldier. Stay on this channel.",
        "MOV_39", "The mine shafts. It smells of acid here.",
        "MOV_40", "They are coming out of the holes again.",
        "MOV_41", "Hold your position and kill them all.",
        "MOV_42", "We will send help as soon as we can.",
        "MOV_43", "Commander? Do you read me?",
        "MOV_44", "The help has not come. Are you still there?",
        "MOV_45", "I am going deeper on my own.",
        "MOV_46", "If anyone hears this: I will not give up.",
        "MOV_47", "Still nothing from the base.",
        "MOV_48", "The aliens are getting bigger down here.",
        "MOV_49", "The nest must be close.",
        "MOV_50", "That was the last of them.",
        "MOV_51", "The ground is shaking again. This is not over.",
        "TO_BE_CONTINUED", "The nest is silent, but something still moves deep below Nimbux. To be continued...",
        "SURVIVAL_MODE", "Survival mode: the aliens come in waves. Stay alive as long as you can.",
        "DEFENCE_MODE", "Defence mode: hold the base against the aliens."
    };
    /**
     * Null until load runs; get checks for that.
     */
    private Hashtable texts;

    final void load() {
        // Each call builds a fresh table, so load can be repeated.
        texts = new Hashtable();
        for (int i = 0; i < table.length; i += 2) {
            // If a key appeared twice, the later pair would replace the earlier one.
            texts.put(table[i], table[i + 1]);
        }
    }

    final String get(String key) {
        // Looks up only after load; before that every key counts as missing.
        Object text = texts == null ? null : texts.get(key);
        // A missing key is shown as the key itself, so an absent text shows up as its key rather
        // than as null.
        return text == null ? key : (String) text;
    }
}
