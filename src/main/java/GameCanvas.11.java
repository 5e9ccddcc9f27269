import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = true;
    private long startTime;
    private long lastTime;
    private int state = 0;
    private Entity[] entities;
    private byte cellSize = 8;

    private int stage = 1;
    private boolean paused;
    private boolean gameOver;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    // 当前选中的Tab
    private int selectedTab = 0;
    private boolean active;
    private String orderCode;
    private String gatewayAddress;
    private String openLabel;
    private String dazhaoLabel;
    private String fourthTierCode;
    private String firstTierCode;
    private String secondTierCode;
    private String baocunLabel;

    private static final String DEFAULT_ORDER_CODE = "01";

    private Button hud;
    private Button dazhaoButton;
    private Button lifeButton;
    private Button fireButton;
    private Button gameScene;
    private Button baocunButton;
    private int phase;
    private boolean pendingStart;
    private int nextScreen = -1;
    private static int[] counters;
    private final Font smallFont = Font.getFont(0, 0, 8);
    private boolean fullVersion = false;
    private int bonusSpeed = 88;
    private MessageConnection smsConnection = null;
    private int segmentCount;

    private static int clipX = 30;
    private static int clipY = 232;
    private static int clipWidth = 240 - (clipX << 1);
    private static int clipHeight = 60;
    private int previousScreen = -1;
    private long waitStart;

    private boolean sendSms(String destination, String content) {
        smsConnection = null;
        boolean sent = true;

        try {
            String address = "sms://" + destination;
            smsConnection = (MessageConnection) Connector.open(address);

            // 构建消息
            TextMessage textMessage = (TextMessage) smsConnection.newMessage("text");
            textMessage.setAddress(address);
            textMessage.setPayloadText(content);

            smsConnection.send(textMessage);

            segmentCount = smsConnection.numberOfSegments(textMessage);
            if (segmentCount > 0) {
                segmentCount <<= 10;
            }
            inputText = smsConnection.toString();

        } catch (Throwable t) {
            sent = false;
        }

        if (smsConnection != null) {
            try {
                smsConnection.close();
            } catch (Exception e) {
                return false;
            }
        }

        return sent;
    }

    private String inputText = "";

    private void drawTextLines(Graphics g, String[] lines, int x, int y, int width, int height) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(0xFFFFFF);

        for(int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 120, 232+helpScroll+i * this.smallFont.getHeight(), 17);
        }

        g.setClip(0, 0, 240, 320);
    }

    private static int helpScroll = 0;

    private void enterIntroState(byte bEnterEffect) {
        this.nextScreen = 0;
        this.previousScreen = this.state;
        this.state = 21;
    }

    private final void processTierOne() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }

        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }

        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");



            for (int i = this.fireButton.count; i < this.fireButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.fireButton.advance()) {
                        this.fireButton.reset();
                        counters[3] = counters[3] + 10;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }

                if (!this.active) {
                    return;
                }
            }
        }
    }

    private final void processTierTwo() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.gameScene.count; i < this.gameScene.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.gameScene.advance()) {
                        this.gameScene.reset();
                        counters[4] = counters[4] + 10;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    private final void processTierThree() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.dazhaoButton.count; i < this.dazhaoButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.dazhaoButton.advance()) {
                        this.dazhaoButton.reset();
                        this.stage += 5;
                        counters[1] = counters[1] + 5;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    private final void processTierFour() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.lifeButton.count; i < this.lifeButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.lifeButton.advance()) {
                        this.lifeButton.reset();
                        this.bonusSpeed += 5;
                        counters[2] = counters[2] + 5;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    private final void processTierFive() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");

            for(int i = this.baocunButton.count; i < this.baocunButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.baocunButton.advance()) {
                        this.fullVersion = true;
                        counters[5] = 1;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }

                if (!this.active) {
                    return;
                }
            }
        }
    }

    private void handleTierPurchase() {

        String orderCode = "01";
        int price = 40;
        String prompt = this.openLabel;

        if (state == 21) {
            orderCode = DEFAULT_ORDER_CODE;
            price = 40;
            prompt = openLabel;
        }
        if (state == 20) {
            if (selectedTab == 0) {
                orderCode = "02";
                price = 20;
                prompt = firstTierCode;
            }
            if (selectedTab == 1) {
                orderCode = "03";
                price = 20;
                prompt = secondTierCode;
            }
            if (selectedTab == 2) {
                orderCode = "04";
                price = 20;
                prompt = dazhaoLabel;
            }
            if (selectedTab == 3) {
                orderCode = "05";
                price = 20;
                prompt = fourthTierCode;
            }
            if (selectedTab == 4) {
                orderCode = "06";
                price = 20;
                prompt = baocunLabel;
            }
        }

        boolean purchaseResult = PaymentService.purchase(DmgMIDlet.instance,
                this, prompt, "133", "63", orderCode, "01", price);
        if (purchaseResult) {
            if (state == 21) {
                this.hud.count = this.hud.total;
                this.hud.advance();
                counters[0] = 1;
                saveItems();
                nextScreen = 1;
            }
            if (state == 20) {
                if (selectedTab == 0) {
                    this.fireButton.advance();
                    this.fireButton.reset();
                    counters[3] = counters[3] + 10;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("02", 0);
                }
                if (selectedTab == 1) {
                    this.gameScene.advance();
                    this.gameScene.reset();
                    counters[4] = counters[4] + 10;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("03", 0);
                }
                if (selectedTab == 2) {
                    this.dazhaoButton.advance();
                    this.dazhaoButton.reset();
                    this.stage += 5;
                    counters[1] = counters[1] + 5;
                    saveItems();
                    nextScreen = 1;
                    this.phase = 0;
                    PaymentService.reportPurchase("04", 0);
                }
                if (selectedTab == 3) {
                    this.lifeButton.advance();
                    this.lifeButton.reset();
                    this.bonusSpeed += 5;
                    counters[2] = counters[2] + 5;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("04", 0);
                }
                if (selectedTab == 4) {
                    this.baocunButton.advance();
                    this.fullVersion = true;
                    counters[5] = 1;
                    saveItems();
                    return;
                }
            }
        } else if (state == 21) {
            this.startScene(0, 2);
        }
    }
}
