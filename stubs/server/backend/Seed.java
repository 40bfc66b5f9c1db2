// Part of the backend stand-in (see Server): the little data the server starts with.
package backend;

public class Seed {

    /** The account of "this device": the Facebook and WeChat sign-in stand-ins hand back its tokens. */
    public static final String DEMO_USER = "demo", DEMO_PASSWORD = "demo1234";
    public static final String DEVICE_FB_TOKEN = "fb-device-token";
    public static final String DEVICE_WECHAT_TOKEN = "wx-device-token", DEVICE_WECHAT_OPENID = "wx-device-openid";

    private static final String[][] PEOPLE = {
            // name, gender (0 man, 1 woman), age, city, height, latitude, longitude, tags
            {"Lucia", "1", "29", "Madrid", "165", "40.4168", "-3.7038", "Travel,Cinema"},
            {"Carlos", "0", "31", "Madrid", "180", "40.4300", "-3.7000", "Football,Cooking"},
            {"Javier", "0", "34", "Toledo", "176", "39.8628", "-4.0273", "Music"},
            {"Pablo", "0", "28", "Madrid", "183", "40.4000", "-3.6900", "Running,Books"},
            {"Diego", "0", "38", "Valencia", "172", "39.4699", "-0.3763", "Sea,Photography"},
            {"Marco", "0", "27", "Madrid", "178", "40.4500", "-3.6800", "Dancing"},
            {"Andres", "0", "42", "Barcelona", "181", "41.3874", "2.1686", "Wine,Art"},
            {"Luis", "0", "30", "Segovia", "174", "40.9429", "-4.1088", "Mountains"},
            {"Hugo", "0", "25", "Madrid", "185", "40.4100", "-3.7100", "Gaming,Cinema"},
            {"Mateo", "0", "36", "Guadalajara", "177", "40.6330", "-3.1670", "Cycling"},
            {"Adrian", "0", "33", "Madrid", "179", "40.4200", "-3.7200", "Theatre"},
            {"Sergio", "0", "29", "Alcala", "175", "40.4820", "-3.3640", "Cooking,Travel"},
            {"Elena", "1", "32", "Madrid", "168", "40.4160", "-3.7050", "Yoga"},
            {"Sofia", "1", "27", "Valencia", "162", "39.4700", "-0.3770", "Painting"},
    };

    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292};

    public static void fill(Store store) {
        for (int i = 0; i < PEOPLE.length; i++) {
            String[] p = PEOPLE[i];
            Member m = new Member();
            m.id = i + 1;
            m.name = p[0];
            m.username = p[0].toLowerCase();
            m.password = p[0].toLowerCase() + "1234";
            m.email = m.username + "@ouyuan.example";
            m.phone = "60000000" + String.format("%02d", m.id);
            m.gender = Integer.parseInt(p[1]);
            m.lookingFor = 1 - m.gender;
            m.age = Integer.parseInt(p[2]);
            m.city = p[3];
            m.height = Integer.parseInt(p[4]);
            m.lat = Double.parseDouble(p[5]);
            m.lng = Double.parseDouble(p[6]);
            m.located = true;
            m.registered = Store.now() - 86400L * (30 + i);
            m.lastSeen = Store.now() - (i % 3 == 0 ? 60 : 86400L * i);
            for (String tag : p[7].split(",")) m.tags.add(tag);
            for (int n = 0; n < 1 + i % 3; n++) {
                Member.Photo photo = new Member.Photo();
                photo.id = store.nextId();
                photo.url = store.putMedia("p" + photo.id + ".png", Store.png(96, 128, COLOURS[(i + n) % COLOURS.length]));
                photo.cover = n == 0;
                m.photos.add(photo);
            }
            store.members.put(m.id, m);
        }
        Member demo = store.members.get(1);
        demo.username = DEMO_USER;
        demo.password = DEMO_PASSWORD;
        demo.email = "demo@ouyuan.example";
        demo.fbid = DEVICE_FB_TOKEN;
        demo.wechatToken = DEVICE_WECHAT_TOKEN;
        demo.wechatOpenId = DEVICE_WECHAT_OPENID;
        demo.wallet1 = 500;
        demo.wallet2 = 300;

        item(store, false, "Scented candle", "A candle for a quiet evening.", 150, 0xFFCC80);
        item(store, false, "Photo album", "An album for your first photos together.", 300, 0x90CAF9);
        item(store, false, "Box of chocolates", "Twelve handmade chocolates.", 600, 0xA1887F);
        item(store, true, "Profile boost", "Your profile shown first for a day.", 100, 0xCE93D8);
        item(store, true, "Super blink", "A blink that stands out.", 50, 0xFFF59D);
        item(store, true, "Dinner for two", "A dinner to share with a member.", 400, 0xEF9A9A);

        // A little history for the device member: favourites, blinks and views, a chat, a gift.
        long now = Store.now();
        store.favourites.put(new Store.Pair(2, 1), now - 7200);
        store.favourites.put(new Store.Pair(4, 1), now - 3600);
        store.favourites.put(new Store.Pair(1, 9), now - 1800);
        store.blinks.put(new Store.Pair(3, 1), now - 5400);
        store.blinks.put(new Store.Pair(1, 6), now - 2400);
        store.views.put(new Store.Pair(5, 1), now - 9000);
        store.views.put(new Store.Pair(2, 1), now - 600);
        Store.Conversation chat = Chat.open(store, 2, 1);
        message(store, chat, 2, "Hi Lucia! Dinner on Friday?", now - 300);
        chat.unread.put(1, 1);
        Store.Gift gift = store.give(2, 1, store.items.values().stream().filter(i -> i.name.equals("Dinner for two")).findFirst().get().id);
        gift.time = now - 1200;

        // Hugo and Adrian already like the device member: liking them back makes a match.
        store.likes.put(new Store.Pair(9, 1), now - 7200);
        store.likes.put(new Store.Pair(11, 1), now - 3600);
        story(store, 5, 14, "Two people from Valencia who had to come here to find each other.", 0x80DEEA, 120);
        story(store, 2, 13, "We met on a rainy Sunday and have not stopped talking since.", 0xF48FB1, 40);
    }

    /** A message of `sender` in the conversation, sent at `time`. */
    public static Store.Msg message(Store store, Store.Conversation c, int sender, String text, long time) {
        Store.Msg m = new Store.Msg();
        m.id = String.valueOf(store.nextId());
        m.sender = sender;
        m.text = text;
        m.time = time;
        c.messages.add(m);
        return m;
    }

    /** A happy story of two members, `days` ago; the newest goes first. */
    private static void story(Store store, int first, int second, String message, int colour, int days) {
        Store.Story story = new Store.Story();
        story.id = store.nextId();
        story.first = first;
        story.second = second;
        story.message = message;
        story.picture = store.putMedia("s" + story.id + ".png", Store.png(120, 120, colour));
        story.date = Store.now() - 86400L * days;
        store.stories.add(0, story);
    }

    private static void item(Store store, boolean service, String name, String description, int points, int colour) {
        Store.Item item = new Store.Item();
        item.id = store.nextId();
        item.service = service;
        item.name = name;
        item.description = description;
        item.points = points;
        item.images.add(store.putMedia("i" + item.id + ".png", Store.png(120, 120, colour)));
        store.items.put(item.id, item);
    }
}
