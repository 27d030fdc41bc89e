/*
 * Holds a flat table of mutable static int values that other code reads by field name, with no
 * methods and no logic. Apart from 2131755092 and 2131755136, the literals fall between 2131755374
 * and 2131755600 with a few gaps, and the named fields sit in the slots the res_ fields skip, so
 * no literal value is given to two fields. Each res_ name's suffix is its own value written in
 * hexadecimal, which makes a mismatched entry easy to spot. Only giftOpenFailed is not a literal;
 * it takes a field of the application's R.string class when this class is initialized.
 */
package app.resources;

/**
 * Abstract with no abstract members, so it cannot be created with new and all access goes through
 * the static fields. Because none is final, the fields are not compile-time constants: they cannot
 * serve as case labels in a switch, they are read at run time, and an assignment anywhere changes
 * what every reader sees.
 */
public abstract class ResourceIds {
    /**
     * 0x7f100186 is 2131755398; the following lines step by one through res_7f10019f at
     * 2131755423.
     */
    public static int res_7f100186 = 2131755398;
    public static int res_7f100187 = 2131755399;
    public static int res_7f100188 = 2131755400;
    public static int res_7f100189 = 2131755401;
    public static int res_7f10018a = 2131755402;
    public static int res_7f10018b = 2131755403;
    public static int res_7f10018c = 2131755404;
    public static int res_7f10018d = 2131755405;
    public static int res_7f10018e = 2131755406;
    public static int res_7f10018f = 2131755407;
    public static int res_7f100190 = 2131755408;
    public static int res_7f100191 = 2131755409;
    public static int res_7f100192 = 2131755410;
    public static int res_7f100193 = 2131755411;
    public static int res_7f100194 = 2131755412;
    public static int res_7f100195 = 2131755413;
    public static int res_7f100196 = 2131755414;
    public static int res_7f100197 = 2131755415;
    public static int res_7f100198 = 2131755416;
    public static int res_7f100199 = 2131755417;
    public static int res_7f10019a = 2131755418;
    public static int res_7f10019b = 2131755419;
    public static int res_7f10019c = 2131755420;
    public static int res_7f10019d = 2131755421;
    public static int res_7f10019e = 2131755422;
    public static int res_7f10019f = 2131755423;
    /**
     * The hexadecimal run jumps from 0x19f to 0x1ba here; 0x1a0 through 0x1b9 appear a few lines
     * down, and 0x1bc through 0x1c7 belong to the named zbr_ and zbb_ fields.
     */
    public static int res_7f1001ba = 2131755450;
    public static int res_7f1001bb = 2131755451;
    /**
     * From here to the blank line two runs alternate line by line, 0x16e up to 0x185 and 0x1a0 up
     * to 0x1b9, after the two lone values 0x54 and 0x80, so declaration order does not follow
     * value order and a new entry's place in the list says nothing about its value.
     */
    public static int res_7f100054 = 2131755092;
    public static int res_7f1001a0 = 2131755424;
    public static int res_7f100080 = 2131755136;
    public static int res_7f1001a1 = 2131755425;
    public static int res_7f10016e = 2131755374;
    public static int res_7f1001a2 = 2131755426;
    public static int res_7f10016f = 2131755375;
    public static int res_7f1001a3 = 2131755427;
    public static int res_7f100170 = 2131755376;
    public static int res_7f1001a4 = 2131755428;
    public static int res_7f100171 = 2131755377;
    public static int res_7f1001a5 = 2131755429;
    public static int res_7f100172 = 2131755378;
    public static int res_7f1001a6 = 2131755430;
    public static int res_7f100173 = 2131755379;
    public static int res_7f1001a7 = 2131755431;
    public static int res_7f100174 = 2131755380;
    public static int res_7f1001a8 = 2131755432;
    public static int res_7f100175 = 2131755381;
    public static int res_7f1001a9 = 2131755433;
    public static int res_7f100176 = 2131755382;
    public static int res_7f1001aa = 2131755434;
    public static int res_7f100177 = 2131755383;
    public static int res_7f1001ab = 2131755435;
    public static int res_7f100178 = 2131755384;
    public static int res_7f1001ac = 2131755436;
    public static int res_7f100179 = 2131755385;
    public static int res_7f1001ad = 2131755437;
    public static int res_7f10017a = 2131755386;
    public static int res_7f1001ae = 2131755438;
    public static int res_7f10017b = 2131755387;
    public static int res_7f1001af = 2131755439;
    public static int res_7f10017c = 2131755388;
    public static int res_7f1001b0 = 2131755440;
    public static int res_7f10017d = 2131755389;
    public static int res_7f1001b1 = 2131755441;
    public static int res_7f10017e = 2131755390;
    public static int res_7f1001b2 = 2131755442;
    public static int res_7f10017f = 2131755391;
    public static int res_7f1001b3 = 2131755443;
    public static int res_7f100180 = 2131755392;
    public static int res_7f1001b4 = 2131755444;
    public static int res_7f100181 = 2131755393;
    public static int res_7f1001b5 = 2131755445;
    public static int res_7f100182 = 2131755394;
    public static int res_7f1001b6 = 2131755446;
    public static int res_7f100183 = 2131755395;
    public static int res_7f1001b7 = 2131755447;
    public static int res_7f100184 = 2131755396;
    public static int res_7f1001b8 = 2131755448;
    public static int res_7f100185 = 2131755397;
    public static int res_7f1001b9 = 2131755449;

    /**
     * These seven together with the five fields starting at zbr_set_com_port_configuration fill
     * 2131755452 through 2131755463 (0x1bc to 0x1c7) with no gaps; for example zbr_flag_unknown is
     * 2131755457, five above zbr_get_file_directory.
     */
    public static int zbr_flag_unknown = 2131755457;
    public static int zbr_set_buffer_sizes = 2131755458;
    public static int zbr_set_flags = 2131755459;
    public static int zbr_start = 2131755460;
    public static int zbr_stop = 2131755461;
    public static int zbb_set_app = 2131755455;
    public static int zbr_select_socket = 2131755456;

    /**
     * These values land in gaps of the later res_ runs: complete is 0x21e between res_7f10021d and
     * res_7f10021f, connected and notConnected are 0x220 and 0x221, oui and turnOff are 0x23b and
     * 0x23c just before res_7f10023d, and later is 0x250, one past res_7f10024f.
     */
    public static int e2_green_color = 2131755583;
    public static int e2_yellow_color = 2131755585;
    public static int complete = 2131755550;
    public static int connected = 2131755552;
    public static int notConnected = 2131755553;
    public static int oui = 2131755579;
    public static int turnOff = 2131755580;
    public static int non = 2131755593;
    public static int later = 2131755600;

    /**
     * These take 0x204 through 0x209, directly after res_7f100203, plus zbi_skip_read at 0x20c,
     * the single slot missing between res_7f10020b and res_7f10020d.
     */
    public static int zbi_avg_active = 2131755528;
    public static int zbi_avg_analog = 2131755529;
    public static int zbi_skip_read = 2131755532;
    public static int zbi_initialize = 2131755526;
    public static int zbi_connect_retry_timeout_ms = 2131755525;
    public static int zbi_destroy = 2131755527;
    public static int zbi_connect = 2131755524;

    /**
     * Declared apart from the zbr_ block above, yet their values interleave with it:
     * zbr_get_file_directory at 2131755452 is the lowest of the twelve and zbr_set_timer at
     * 2131755463 the highest.
     */
    public static int zbr_set_com_port_configuration = 2131755454;
    public static int zbr_get_com_port_configuration = 2131755453;
    public static int zbr_set_timer = 2131755463;
    public static int zbr_get_file_directory = 2131755452;
    public static int zbr_set_skip_read = 2131755462;

    /**
     * Sixty consecutive values, 0x1c8 (2131755464) to 0x203 (2131755523), continuing directly
     * after zbr_set_timer.
     */
    public static int res_7f1001c8 = 2131755464;
    public static int res_7f1001c9 = 2131755465;
    public static int res_7f1001ca = 2131755466;
    public static int res_7f1001cb = 2131755467;
    public static int res_7f1001cc = 2131755468;
    public static int res_7f1001cd = 2131755469;
    public static int res_7f1001ce = 2131755470;
    public static int res_7f1001cf = 2131755471;
    public static int res_7f1001d0 = 2131755472;
    public static int res_7f1001d1 = 2131755473;
    public static int res_7f1001d2 = 2131755474;
    public static int res_7f1001d3 = 2131755475;
    public static int res_7f1001d4 = 2131755476;
    public static int res_7f1001d5 = 2131755477;
    public static int res_7f1001d6 = 2131755478;
    public static int res_7f1001d7 = 2131755479;
    public static int res_7f1001d8 = 2131755480;
    public static int res_7f1001d9 = 2131755481;
    public static int res_7f1001da = 2131755482;
    public static int res_7f1001db = 2131755483;
    public static int res_7f1001dc = 2131755484;
    public static int res_7f1001dd = 2131755485;
    public static int res_7f1001de = 2131755486;
    public static int res_7f1001df = 2131755487;
    public static int res_7f1001e0 = 2131755488;
    public static int res_7f1001e1 = 2131755489;
    public static int res_7f1001e2 = 2131755490;
    public static int res_7f1001e3 = 2131755491;
    public static int res_7f1001e4 = 2131755492;
    public static int res_7f1001e5 = 2131755493;
    public static int res_7f1001e6 = 2131755494;
    public static int res_7f1001e7 = 2131755495;
    public static int res_7f1001e8 = 2131755496;
    public static int res_7f1001e9 = 2131755497;
    public static int res_7f1001ea = 2131755498;
    public static int res_7f1001eb = 2131755499;
    public static int res_7f1001ec = 2131755500;
    public static int res_7f1001ed = 2131755501;
    public static int res_7f1001ee = 2131755502;
    public static int res_7f1001ef = 2131755503;
    public static int res_7f1001f0 = 2131755504;
    public static int res_7f1001f1 = 2131755505;
    public static int res_7f1001f2 = 2131755506;
    public static int res_7f1001f3 = 2131755507;
    public static int res_7f1001f4 = 2131755508;
    public static int res_7f1001f5 = 2131755509;
    public static int res_7f1001f6 = 2131755510;
    public static int res_7f1001f7 = 2131755511;
    public static int res_7f1001f8 = 2131755512;
    public static int res_7f1001f9 = 2131755513;
    public static int res_7f1001fa = 2131755514;
    public static int res_7f1001fb = 2131755515;
    public static int res_7f1001fc = 2131755516;
    public static int res_7f1001fd = 2131755517;
    public static int res_7f1001fe = 2131755518;
    public static int res_7f1001ff = 2131755519;
    public static int res_7f100200 = 2131755520;
    public static int res_7f100201 = 2131755521;
    public static int res_7f100202 = 2131755522;
    public static int res_7f100203 = 2131755523;
    /**
     * The res_ names skip 0x204 to 0x209 and 0x20c because the zbi_ fields own those values.
     */
    public static int res_7f10020a = 2131755530;
    public static int res_7f10020b = 2131755531;
    public static int res_7f10020d = 2131755533;
    public static int res_7f10020e = 2131755534;
    public static int res_7f10020f = 2131755535;
    public static int res_7f100210 = 2131755536;
    public static int res_7f100211 = 2131755537;
    public static int res_7f100212 = 2131755538;
    public static int res_7f100213 = 2131755539;
    public static int res_7f100214 = 2131755540;
    public static int res_7f100215 = 2131755541;
    public static int res_7f100216 = 2131755542;
    public static int res_7f100217 = 2131755543;
    public static int res_7f100218 = 2131755544;
    public static int res_7f100219 = 2131755545;
    public static int res_7f10021a = 2131755546;
    public static int res_7f10021b = 2131755547;
    public static int res_7f10021c = 2131755548;
    public static int res_7f10021d = 2131755549;
    /**
     * 0x21e before this line and 0x220 and 0x221 after it are held by complete, connected and
     * notConnected, which is why the hexadecimal suffixes skip here.
     */
    public static int res_7f10021f = 2131755551;
    /**
     * Consecutive from 0x222 to 0x23a; the next two values, 0x23b and 0x23c, belong to oui and
     * turnOff.
     */
    public static int res_7f100222 = 2131755554;
    public static int res_7f100223 = 2131755555;
    public static int res_7f100224 = 2131755556;
    public static int res_7f100225 = 2131755557;
    public static int res_7f100226 = 2131755558;
    public static int res_7f100227 = 2131755559;
    public static int res_7f100228 = 2131755560;
    public static int res_7f100229 = 2131755561;
    public static int res_7f10022a = 2131755562;
    public static int res_7f10022b = 2131755563;
    public static int res_7f10022c = 2131755564;
    public static int res_7f10022d = 2131755565;
    public static int res_7f10022e = 2131755566;
    public static int res_7f10022f = 2131755567;
    public static int res_7f100230 = 2131755568;
    public static int res_7f100231 = 2131755569;
    public static int res_7f100232 = 2131755570;
    public static int res_7f100233 = 2131755571;
    public static int res_7f100234 = 2131755572;
    public static int res_7f100235 = 2131755573;
    public static int res_7f100236 = 2131755574;
    public static int res_7f100237 = 2131755575;
    public static int res_7f100238 = 2131755576;
    public static int res_7f100239 = 2131755577;
    public static int res_7f10023a = 2131755578;
    public static int res_7f10023d = 2131755581;
    /**
     * The highest res_ value; later, at 2131755600, is the largest literal in the class.
     */
    public static int res_7f10024f = 2131755599;
    /**
     * Written fully qualified because this file has no import of R; the value comes from
     * R.string.gift_open_failed when the class is initialized rather than from a literal, so it is
     * the only field here whose value is not visible in this table.
     */
    public static int giftOpenFailed = net.fast.web.browser.R.string.gift_open_failed;
}
