/*
 * Stand-in for the merchant server behind RequestUrl.URL_HOST, which can't be had here.
 * A small working replacement written from the app's callers (see the README): in-memory records
 * with real rules (MD5 password, session cookie and login token, one-time PostToken, order
 * signature, duplicates, order states) and figures computed from those records. It starts with
 * one store, its sign-in user, a few services, brands and past records; package and parts sales
 * come only from that start data.
 */
package merchantstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class MerchantServer extends NanoHTTPD {

    public static final int PORT = 9080;
    public static final String USERNAME = "merchant";
    public static final String PASSWORD = "123456";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    static class Store { int sid = 1; String name = "城东汽车服务店"; String logo = "upload/store/1.png"; String cityName = "北京市"; }
    static class User { String id = "1"; String username = USERNAME; String mobile = "13800000000"; Store store = new Store(); }
    static class Service { int productId; String name; double price; double normalPrice; String type; }
    static class Member {
        int mid; String name; String mobilePhone; int sex; double usableBalance; String account = ""; String nick = "";
        String idcard = ""; String birthday = ""; int enable = 1; String createTime; String remark = "";
    }
    static class Car { String carCard; String type; String color; transient int mid; }
    static class Order {
        String orderId; int productId; String productName; String carCard; String orderTime; int productChargerType = 1;
        double payMoney; int productType; String appointmentTime1; String useCarTime; String address = ""; int status = 1;
        String memberName; String memberMobile;
    }
    static class TempOrder {
        String tempOrderId; int sid = 1; int productId; String productName; String carCard; String orderTime;
        String consumerName; String mobile; int productType; int isGroupBuy; String groupBuyCode; String useCarTime;
        int status = 1; String statusTime; String remark; int enable = 1; double payMoney; String operator = USERNAME;
    }
    static class Recharge {
        int rechargeId; String mobile; String createTime; double rechargeValue; double realValue; String gift; String remark;
        transient int mid;
    }
    /** A package (dinner) or parts sale: kept only from the start data. */
    static class Sale { String time; String name; int count; double money; boolean member; }

    private final User user = new User();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> postTokens = new HashSet<>();
    private final List<Service> services = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Car> cars = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<TempOrder> tempOrders = new ArrayList<>();
    private final List<Recharge> recharges = new ArrayList<>();
    private final List<Sale> dinnerSales = new ArrayList<>();
    private final List<Sale> partsSales = new ArrayList<>();
    private final Map<String, List<String>> brands = new LinkedHashMap<>();
    private int clientVersion = 1;
    private int clientUpdateType = 0;
    private byte[] clientBuild = new byte[0];
    private int sequence = 100;

    public MerchantServer() {
        super(PORT);
        seed();
    }

    /** Puts a newer client build on the server, as the shop's operator does when one is released. */
    public synchronized void publishClientBuild(int version, int updateType, byte[] build) {
        clientVersion = version;
        clientUpdateType = updateType;
        clientBuild = build;
    }

    // ---------------------------------------------------------------- start data

    private static String at(LocalDate day, String time) {
        return day + " " + time;
    }

    /** Today's records fall in the day's first minute, so that those made later are newer. */
    private void seed() {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        LocalDate lastMonth = today.withDayOfMonth(10).minusMonths(1);
        LocalDate older = today.withDayOfMonth(10).minusMonths(3);
        addService(1, "普通洗车", 25, 30, "3");
        addService(2, "精致打蜡", 120, 150, "1");
        addService(3, "上门保养", 280, 320, "2");
        String[] names = { "张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄强", "周杰", "吴丽", "徐涛", "孙悦", "马超" };
        for (int i = 1; i <= names.length; i++) {
            Member member = new Member();
            member.mid = i;
            member.name = names[i - 1];
            member.mobilePhone = String.format("139001000%02d", i);
            member.sex = i % 2;
            member.usableBalance = 100 * i;
            member.createTime = at(i <= 8 || i == 13 ? older : i <= 10 ? lastMonth : yesterday, "09:" + (10 + i) + ":00");
            member.enable = i == 13 ? 0 : 1;
            members.add(member);
        }
        addCar(1, "京A12345", "大众 帕萨特");
        addCar(1, "京A54321", "丰田 卡罗拉");
        addCar(2, "京B11111", "本田 雅阁");
        addCar(3, "京A12345", "大众 帕萨特");
        for (int i = 0; i < 8; i++) {
            addRecharge(member(1 + i % 10), at(lastMonth.plusDays(i), "10:00:00"), 200 + 100 * i, 20 + 10 * i);
        }
        addRecharge(member(1), at(yesterday, "10:30:00"), 500, 50);
        addRecharge(member(11), at(yesterday, "11:00:00"), 300, 30);
        addRecharge(member(2), at(older, "15:00:00"), 1000, 100);
        for (int i = 0; i < 11; i++) {
            addOrder(member(1 + i % 3), services.get(i % 3), "京F" + (12300 + i), at(today, String.format("00:00:%02d", 10 + i)), 1, 1);
        }
        addOrder(member(1), services.get(1), "京A12345", at(today, "00:00:05"), 2, 2);
        addOrder(member(1), services.get(0), "京A12345", at(yesterday, "09:00:00"), 1, 2);
        addOrder(member(2), services.get(1), "京B11111", at(yesterday, "14:00:00"), 2, 2);
        addOrder(member(3), services.get(2), "京A12345", at(lastMonth, "16:00:00"), 1, 2);
        for (int i = 0; i < 11; i++) {
            addTempOrder(services.get(0), "京C" + (56780 + i), at(today, String.format("00:00:%02d", 30 + i)), 0, "", 30, 1);
        }
        addTempOrder(services.get(0), "京D10001", at(today, "00:00:01"), 1, "TG20001", 0, 2);
        addTempOrder(services.get(1), "京D10002", at(today, "00:00:02"), 1, "TG20002", 99, 2);
        addTempOrder(services.get(0), "京D10003", at(yesterday, "12:00:00"), 0, "", 30, 2);
        addTempOrder(services.get(1), "京D10004", at(lastMonth, "12:00:00"), 0, "", 150, 2);
        addSale(dinnerSales, at(today, "00:00:03"), "洗车套餐", 1, 298, true);
        addSale(dinnerSales, at(yesterday, "08:30:00"), "保养套餐", 1, 598, true);
        addSale(dinnerSales, at(lastMonth, "08:30:00"), "洗车套餐", 2, 596, true);
        addSale(partsSales, at(yesterday, "13:00:00"), "机油滤芯", 2, 90, true);
        addSale(partsSales, at(yesterday, "13:30:00"), "雨刮片", 1, 60, false);
        addSale(partsSales, at(lastMonth, "13:00:00"), "机油滤芯", 3, 135, true);
        addSale(partsSales, at(lastMonth, "14:00:00"), "轮胎", 1, 450, false);
        brands.put("大众", Arrays.asList("帕萨特", "速腾", "高尔夫"));
        brands.put("丰田", Arrays.asList("卡罗拉", "凯美瑞"));
        brands.put("本田", Arrays.asList("雅阁", "思域"));
        brands.put("未知", Arrays.asList("其他车型"));
    }

    private void addService(int id, String name, double price, double normalPrice, String type) {
        Service service = new Service();
        service.productId = id;
        service.name = name;
        service.price = price;
        service.normalPrice = normalPrice;
        service.type = type;
        services.add(service);
    }

    private void addCar(int mid, String carCard, String type) {
        Car car = new Car();
        car.mid = mid;
        car.carCard = carCard;
        car.type = type;
        car.color = "白色";
        cars.add(car);
    }

    private Recharge addRecharge(Member member, String time, double value, double gift) {
        Recharge recharge = new Recharge();
        recharge.rechargeId = recharges.size() + 1;
        recharge.mid = member.mid;
        recharge.mobile = member.mobilePhone;
        recharge.createTime = time;
        recharge.rechargeValue = value;
        recharge.realValue = gift;
        recharge.gift = "";
        recharge.remark = "";
        recharges.add(recharge);
        return recharge;
    }

    private Order addOrder(Member member, Service service, String carCard, String time, int chargerType, int status) {
        Order order = new Order();
        order.orderId = "O" + time.replaceAll("\\D", "") + (sequence++);
        order.productId = service.productId;
        order.productName = service.name;
        order.productType = Integer.parseInt(service.type);
        order.productChargerType = chargerType;
        order.payMoney = chargerType == 2 ? 0 : service.price;
        order.carCard = carCard;
        order.orderTime = time;
        order.appointmentTime1 = time;
        order.useCarTime = time;
        order.address = order.productType == 2 ? "北京市朝阳区建国路88号" : "";
        order.status = status;
        order.memberName = member.name;
        order.memberMobile = member.mobilePhone;
        orders.add(order);
        return order;
    }

    private TempOrder addTempOrder(Service service, String carCard, String time, int groupBuy, String code, double pay, int status) {
        TempOrder order = new TempOrder();
        order.tempOrderId = "T" + time.replaceAll("\\D", "") + (sequence++);
        order.productId = service.productId;
        order.productName = service.name;
        order.productType = Integer.parseInt(service.type);
        order.carCard = carCard;
        order.orderTime = time;
        order.statusTime = time;
        order.useCarTime = time;
        order.consumerName = "";
        order.mobile = "";
        order.remark = "";
        order.isGroupBuy = groupBuy;
        order.groupBuyCode = code;
        order.payMoney = pay;
        order.status = status;
        tempOrders.add(order);
        return order;
    }

    private static void addSale(List<Sale> sales, String time, String name, int count, double money, boolean member) {
        Sale sale = new Sale();
        sale.time = time;
        sale.name = name;
        sale.count = count;
        sale.money = money;
        sale.member = member;
        sales.add(sale);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> params = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(new HashMap<String, String>());
            }
            params.putAll(session.getParms());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        if (uri.startsWith("/cch/")) {
            return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(logo()), logo().length);
        }
        if (uri.equals("/cchAPI/client/download")) {
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                    new ByteArrayInputStream(clientBuild), clientBuild.length);
        }
        if (!uri.startsWith("/cchAPI/")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        String path = uri.substring("/cchAPI".length());
        if (session.getMethod() == Method.GET) {
            return json(get(path, session));
        }
        if (path.equals("/user/login")) {
            return login(params);
        }
        String token = sessions.get(session.getCookies().read("JSESSIONID"));
        if (token == null || !path.equals("/product/orderAddByStore") && !token.equals(params.get("token"))) {
            return json(fail("登录已失效，请重新登录"));
        }
        return json(post(path, params));
    }

    private Map<String, Object> get(String path, IHTTPSession session) {
        switch (path) {
        case "/client/checkVersion":
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("version", clientVersion);
            version.put("updateType", clientUpdateType);
            version.put("downloadUrl", "http://" + session.getHeaders().get("host") + "/cchAPI/client/download");
            return ok("versionInfo", version);
        case "/userMember/getVirtualMobile":
            int number = 1;
            while (memberByMobile(String.format("111%08d", number)) != null) {
                number++;
            }
            return ok("virtualMobile", String.valueOf(number));
        case "/brand/query":
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map.Entry<String, List<String>> brand : brands.entrySet()) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("name", brand.getKey());
                record.put("types", brand.getValue().stream().map(type -> Map.of("name", type)).collect(Collectors.toList()));
                records.add(record);
            }
            return ok("records", records);
        default:
            return fail("接口不存在");
        }
    }

    private Response login(Map<String, String> params) {
        if (!USERNAME.equals(params.get("username")) || !md5(PASSWORD).toUpperCase().equals(params.get("password"))) {
            return json(fail("用户名或密码错误"));
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, token);
        Map<String, Object> answer = ok("token", token);
        answer.put("user", user);
        Response response = json(answer);
        response.addHeader("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
        return response;
    }

    private Map<String, Object> post(String path, Map<String, String> p) {
        switch (path) {
        case "/member/getPostToken":
            String postToken = UUID.randomUUID().toString().replace("-", "");
            postTokens.add(postToken);
            return ok("PostToken", postToken);
        case "/user/todayData":
            return todayData();
        case "/store/productList":
            return page(services, "1");
        case "/store/orderList":
            int chargerType = Integer.parseInt(p.get("productChargerType"));
            return page(today(orders, o -> o.orderTime, o -> o.status == Integer.parseInt(p.get("status"))
                    && (chargerType == 0 || o.productChargerType == chargerType)), p.get("page"));
        case "/store/completeOrder":
        case "/store/cancelOrder":
            Order order = find(orders, o -> o.orderId.equals(p.get("orderId")));
            if (order == null || order.status != 1) {
                return fail("该订单不是待处理订单");
            }
            order.status = path.endsWith("completeOrder") ? 2 : 0;
            return ok();
        case "/store/searchMembers":
            if (p.get("mobile").length() < 4) {
                return fail("请至少填写4位手机号码");
            }
            return ok("members", filter(members, m -> m.mobilePhone.contains(p.get("mobile"))));
        case "/store/searchCars":
            if (p.get("carCard").length() < 3) {
                return fail("请至少填写3位车牌号码");
            }
            Map<String, Car> plates = new LinkedHashMap<>();
            for (Car car : filter(cars, c -> c.carCard.contains(p.get("carCard").toUpperCase()))) {
                plates.putIfAbsent(car.carCard, car);
            }
            return ok("cars", new ArrayList<>(plates.values()));
        case "/store/getMembersFromCarcard":
            Set<Integer> owners = filter(cars, c -> c.carCard.equalsIgnoreCase(p.get("carCard"))).stream()
                    .map(c -> c.mid).collect(Collectors.toSet());
            return ok("members", filter(members, m -> owners.contains(m.mid)));
        case "/store/getMemberAndCars":
            Member owner = memberByMobile(p.get("mobile"));
            Map<String, Object> garage = ok("member", owner);
            garage.put("cars", owner == null ? List.of() : filter(cars, c -> c.mid == owner.mid));
            return garage;
        case "/product/orderAddByStore":
            return addOrder(p);
        case "/store/tempOrderList":
            return page(today(tempOrders, o -> o.orderTime, o -> o.status == Integer.parseInt(p.get("status"))), p.get("page"));
        case "/store/addTempOrder":
            return addTempOrder(p);
        case "/store/completeTempOrder":
        case "/store/cancelTempOrder":
            TempOrder tempOrder = find(tempOrders, o -> o.tempOrderId.equals(p.get("orderId")));
            if (tempOrder == null || tempOrder.status != 1) {
                return fail("该订单不是待处理订单");
            }
            tempOrder.status = path.endsWith("completeTempOrder") ? 2 : 0;
            tempOrder.statusTime = now();
            return ok();
        case "/userMember/memberList":
            List<Member> list = filter(members, m -> m.enable == Integer.parseInt(p.get("enable"))
                    && m.mobilePhone.contains(p.get("mobilePhone")));
            list.sort(Comparator.comparing((Member m) -> m.createTime).reversed());
            return page(list, p.get("page"));
        case "/userMember/addMember":
            return addMember(p);
        case "/userMember/updateMember":
            return updateMember(p);
        case "/userMember/updateMemberStatus":
            Member target = find(members, m -> String.valueOf(m.mid).equals(p.get("mid")));
            if (target == null) {
                return fail("会员不存在");
            }
            target.enable = Integer.parseInt(p.get("enable"));
            return ok();
        case "/userMember/recharge":
            return recharge(p);
        case "/userMember/rechargeRecord":
            List<Recharge> records = filter(recharges, r -> r.mobile.contains(p.get("mobilePhone")));
            records.sort(Comparator.comparing((Recharge r) -> r.createTime).reversed());
            return page(records, p.get("page"));
        case "/userMember/updateRechargeInfo":
            Recharge record = find(recharges, r -> String.valueOf(r.rechargeId).equals(p.get("rechargeId")));
            if (record == null) {
                return fail("充值记录不存在");
            }
            record.gift = p.get("gift");
            record.remark = p.get("remark");
            return ok();
        case "/car/add":
            Member carOwner = find(members, m -> String.valueOf(m.mid).equals(p.get("mid")));
            if (carOwner == null) {
                return fail("会员不存在");
            }
            if (find(cars, c -> c.mid == carOwner.mid && c.carCard.equals(p.get("carCard"))) != null) {
                return fail("该车辆已存在");
            }
            addCar(carOwner.mid, p.get("carCard"), p.get("type"));
            cars.get(cars.size() - 1).color = p.get("color");
            return ok();
        case "/tj/getIncome":
            return income(p.get("dateIndex"));
        case "/tj/getTJMember":
            return tjMember(p.get("dateIndex"));
        case "/tj/getProductSells":
            return productSells(p.get("dateIndex"));
        case "/tj/getTJSaleParts":
            return saleParts(p.get("dateIndex"));
        default:
            return fail("接口不存在");
        }
    }

    // ---------------------------------------------------------------- rules

    /** A PostToken is good once: it is used up by the request that succeeds with it. */
    private boolean takePostToken(Map<String, String> p) {
        return postTokens.remove(p.get("PostToken"));
    }

    private Map<String, Object> addOrder(Map<String, String> p) {
        String raw = p.get("mobile") + p.get("sid") + p.get("productId") + p.get("carCard") + p.get("productType");
        if (raw.length() < 10 || !md5(raw.substring(0, 10) + "StoreAddOrder" + raw.substring(6)).equals(p.get("token"))) {
            return fail("订单校验失败");
        }
        Member member = find(members, m -> String.valueOf(m.mid).equals(p.get("mid")) && m.mobilePhone.equals(p.get("mobile")));
        Service service = find(services, s -> String.valueOf(s.productId).equals(p.get("productId")));
        if (member == null || member.enable != 1) {
            return fail("会员不存在或已被冻结");
        }
        if (service == null) {
            return fail("服务产品不存在");
        }
        if (!takePostToken(p)) {
            return fail("请勿重复提交");
        }
        return ok("orderId", addOrder(member, service, p.get("carCard"), now(), 1, 1).orderId);
    }

    private Map<String, Object> addTempOrder(Map<String, String> p) {
        Service service = find(services, s -> String.valueOf(s.productId).equals(p.get("productId")));
        if (service == null) {
            return fail("服务产品不存在");
        }
        if (!takePostToken(p)) {
            return fail("请勿重复提交");
        }
        TempOrder order = addTempOrder(service, p.get("carCard"), now(), Integer.parseInt(p.get("isGroupBuy")),
                p.get("groupBuyCode"), Double.parseDouble(p.get("payMoney")), 1);
        order.consumerName = p.get("consumerName");
        order.mobile = p.get("mobile");
        order.useCarTime = p.get("useCarTime");
        order.remark = p.get("remark");
        return ok("orderId", order.tempOrderId);
    }

    private Map<String, Object> addMember(Map<String, String> p) {
        if (memberByMobile(p.get("mobilePhone")) != null) {
            return fail("该手机号码已被注册");
        }
        if (!takePostToken(p)) {
            return fail("请勿重复提交");
        }
        Member member = new Member();
        member.mid = members.stream().mapToInt(m -> m.mid).max().orElse(0) + 1;
        member.createTime = now();
        members.add(member);
        fill(member, p);
        return ok();
    }

    private Map<String, Object> updateMember(Map<String, String> p) {
        Member member = find(members, m -> String.valueOf(m.mid).equals(p.get("mid")));
        if (member == null) {
            return fail("会员不存在");
        }
        if ("1".equals(p.get("isModify"))) {
            Member other = memberByMobile(p.get("mobilePhone"));
            if (other != null && other != member) {
                return fail("该手机号码已被注册");
            }
        } else {
            p.put("mobilePhone", member.mobilePhone);
        }
        fill(member, p);
        return ok();
    }

    private static void fill(Member member, Map<String, String> p) {
        member.mobilePhone = p.get("mobilePhone");
        member.sex = Integer.parseInt(p.get("sex"));
        member.name = p.get("name");
        member.account = p.get("account");
        member.nick = p.get("nick");
        member.idcard = p.get("idcard");
        member.birthday = p.get("birthday");
        member.remark = p.get("remark");
    }

    private Map<String, Object> recharge(Map<String, String> p) {
        Member member = memberByMobile(p.get("mobile"));
        if (member == null) {
            return fail("未查询到该手机号码的会员");
        }
        if (member.enable != 1) {
            return fail("该会员已被冻结，不能充值");
        }
        if (!takePostToken(p)) {
            return fail("请勿重复提交");
        }
        double value = Double.parseDouble(p.get("rechargeValue"));
        double gift = Double.parseDouble(p.get("realValue"));
        member.usableBalance += value + gift;
        Recharge recharge = addRecharge(member, now(), value, gift);
        recharge.gift = p.get("gift");
        recharge.remark = p.get("remark");
        return ok();
    }

    // ---------------------------------------------------------------- figures

    private Map<String, Object> todayData() {
        String day = LocalDate.now().toString();
        List<Order> memberOrders = filter(orders, o -> o.orderTime.startsWith(day) && o.status != 0);
        List<TempOrder> temp = filter(tempOrders, o -> o.orderTime.startsWith(day) && o.status != 0);
        List<Sale> dinners = filter(dinnerSales, s -> s.time.startsWith(day));
        Map<String, Object> answer = ok();
        answer.put("registerMemberCouts", filter(members, m -> m.createTime.startsWith(day)).size());
        answer.put("rechargeValueSum", sum(filter(recharges, r -> r.createTime.startsWith(day)), r -> r.rechargeValue));
        answer.put("buyDinnerCounts", dinners.size());
        answer.put("buyDinnerSum", sum(dinners, s -> s.money));
        answer.put("serviceOrderCounts", memberOrders.size());
        answer.put("serviceOrderSum", sum(memberOrders, o -> o.payMoney));
        answer.put("tempOrderCounts", temp.size());
        answer.put("tempOrderSum", sum(temp, o -> o.payMoney));
        return answer;
    }

    private Map<String, Object> income(String period) {
        List<Recharge> periodRecharges = filter(recharges, r -> r.createTime.startsWith(period));
        List<Sale> dinners = filter(dinnerSales, s -> s.time.startsWith(period));
        List<Sale> parts = filter(partsSales, s -> s.time.startsWith(period));
        List<TempOrder> temp = filter(tempOrders, o -> o.orderTime.startsWith(period) && o.status == 2);
        if (periodRecharges.isEmpty() && dinners.isEmpty() && parts.isEmpty() && temp.isEmpty()) {
            return ok("income", null);
        }
        Map<String, Object> income = new LinkedHashMap<>();
        income.put("dateIndex", period);
        income.put("totalRecharge", sum(periodRecharges, r -> r.rechargeValue));
        income.put("totalDinnerIncome", sum(dinners, s -> s.money));
        income.put("totalMemberSaleparts", sum(filter(parts, s -> s.member), s -> s.money));
        income.put("totalTempSaleparts", sum(filter(parts, s -> !s.member), s -> s.money));
        income.put("totalTempOrderIncome", sum(temp, o -> o.payMoney));
        income.put("totalIncome", income.values().stream().skip(1).mapToDouble(v -> (Double) v).sum());
        return ok("income", income);
    }

    private Map<String, Object> tjMember(String period) {
        List<Member> risen = filter(members, m -> m.createTime.startsWith(period));
        Set<Integer> risenIds = risen.stream().map(m -> m.mid).collect(Collectors.toSet());
        List<Recharge> periodRecharges = filter(recharges, r -> r.createTime.startsWith(period));
        if (risen.isEmpty() && periodRecharges.isEmpty()) {
            return ok("tjMember", null);
        }
        List<Recharge> byRisen = filter(periodRecharges, r -> risenIds.contains(r.mid));
        List<Recharge> byOld = filter(periodRecharges, r -> !risenIds.contains(r.mid));
        Map<String, Object> tj = new LinkedHashMap<>();
        tj.put("totalMember", filter(members, m -> m.createTime.substring(0, period.length()).compareTo(period) <= 0).size());
        tj.put("riseMember", risen.size());
        tj.put("oldMemberRecharge", byOld.stream().map(r -> r.mid).distinct().count());
        tj.put("riseMemberRechargeMoney", sum(byRisen, r -> r.rechargeValue));
        tj.put("oldMemberRechargeMoney", sum(byOld, r -> r.rechargeValue));
        tj.put("totalMemberRechargeMoney", sum(periodRecharges, r -> r.rechargeValue));
        return ok("tjMember", tj);
    }

    private Map<String, Object> productSells(String period) {
        List<Map<String, Object>> sells = new ArrayList<>();
        for (Service service : services) {
            List<Order> done = filter(orders, o -> o.productId == service.productId && o.status == 2 && o.orderTime.startsWith(period));
            List<Order> paid = filter(done, o -> o.productChargerType != 2);
            List<TempOrder> temp = filter(tempOrders, o -> o.productId == service.productId && o.status == 2
                    && o.orderTime.startsWith(period));
            if (done.isEmpty() && temp.isEmpty()) {
                continue;
            }
            Map<String, Object> sell = new LinkedHashMap<>();
            sell.put("dateIndex", period);
            sell.put("productType", Integer.parseInt(service.type));
            sell.put("productName", service.name);
            sell.put("dinnerTimes", done.size() - paid.size());
            sell.put("serviceTimes", paid.size());
            sell.put("serviceMoney", sum(paid, o -> o.payMoney));
            sell.put("tempTimes", temp.size());
            sell.put("tempMoney", sum(temp, o -> o.payMoney));
            sell.put("totalTimes", done.size() + temp.size());
            sells.add(sell);
        }
        return ok("productSells", sells);
    }

    private Map<String, Object> saleParts(String period) {
        Map<String, Map<String, Object>> byName = new LinkedHashMap<>();
        for (Sale sale : filter(partsSales, s -> s.time.startsWith(period))) {
            Map<String, Object> parts = byName.computeIfAbsent(sale.name, name -> new LinkedHashMap<>(
                    Map.of("dateIndex", period, "pname", name, "totalCount", 0, "totalMoney", 0.0)));
            parts.put("totalCount", (Integer) parts.get("totalCount") + sale.count);
            parts.put("totalMoney", (Double) parts.get("totalMoney") + sale.money);
        }
        return ok("tjSaleParts", new ArrayList<>(byName.values()));
    }

    // ---------------------------------------------------------------- helpers

    private Member member(int mid) {
        return members.get(mid - 1);
    }

    private Member memberByMobile(String mobile) {
        return find(members, m -> m.mobilePhone.equals(mobile));
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        return list.stream().filter(predicate).collect(Collectors.toList());
    }

    private static <T> T find(List<T> list, Predicate<T> predicate) {
        return list.stream().filter(predicate).findFirst().orElse(null);
    }

    /** Today's records of a list, newest first. */
    private static <T> List<T> today(List<T> list, Function<T, String> time, Predicate<T> predicate) {
        String day = LocalDate.now().toString();
        List<T> result = filter(list, t -> time.apply(t).startsWith(day) && predicate.test(t));
        result.sort(Comparator.comparing(time).reversed());
        return result;
    }

    private static <T> double sum(List<T> list, java.util.function.ToDoubleFunction<T> value) {
        return list.stream().mapToDouble(value).sum();
    }

    /** Ten records a page, pages from 1 (the first when none is asked); totalCouts counts the whole list. */
    private static Map<String, Object> page(List<?> list, String page) {
        int from = Math.min((page == null ? 0 : Integer.parseInt(page) - 1) * 10, list.size());
        Map<String, Object> answer = ok("records", list.subList(from, Math.min(from + 10, list.size())));
        answer.put("totalCouts", list.size());
        return answer;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("checkInfo", Map.of("msgCode", "0", "msg", "操作成功"));
        return answer;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> answer = ok();
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("checkInfo", Map.of("msgCode", "1", "msg", msg));
        return answer;
    }

    private static Response json(Map<String, Object> answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", GSON.toJson(answer));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store logo: a small placeholder image. */
    private static byte[] logo() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xF2, 0xA9, 0x00));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
