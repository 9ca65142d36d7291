/*
 * Draws a prestige menu with five quest category rows, a three-row scrolling quest list, a
 * requirements checklist with a progress bar, and, on the race tab, a six-row scrolling race list
 * with its own progress bar. On init it asks the server for fresh quest data; in singleplayer it
 * also copies the integrated server's quest state into the client store. Every background render
 * rebuilds the quest list, and on the race tab the race list, from client-side storage, then
 * clamps the scroll indices so they stay valid as synced data changes. The screen itself is the
 * IScrollBar for quests, while the inner raceBar adapter drives the race list, and mouse events go
 * to whichever list is under the cursor or being dragged.
 */
package org.dorlanor.stextras.client.screen;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.dorlanor.stextras.client.screen.prestige.STPrestigeProgress;
import org.dorlanor.stextras.client.screen.prestige.STPrestigeQuestFormatter;
import org.dorlanor.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Quest scrolling uses this class's own IScrollBar methods, while race scrolling goes through the
 * separate raceBar field, so the two lists keep independent start indices and offsets.
 */
public class STPrestigeScreens extends SimpleScreen implements IScrollBar {

    /**
     * These three handles are fetched once in the constructor and reused by every render pass for
     * the requirement markers and progress bars; they are not looked up again while the screen is
     * open.
     */
    protected ITensuraPlayer tensuraPlayerData;
    protected Races raceData;
    protected IExistence existenceData;

    /**
     * Static, so it holds the percent from whichever progress bar rendered last; each bar writes
     * it and reads it back in the same call for its hover tooltip.
     */
    private static int PROGRESS_IN_PERCENT = 0;

    /**
     * Applied to both the requirement labels and their red or green markers, so changing them
     * moves the whole checklist column together.
     */
    private final int NeededTextOffsetX = -9;
    private final int NeededTextOffsetY = -2;

    public static final Component TITLE = Component.translatable("stextras.prestige_menu");
    public static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/prestige_screen/st_prestige_gui.png");
    public static final ResourceLocation RACE_PRES_ASSET = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/prestige_screen/race_prestige/race_prestige_section.png");
    public static final ResourceLocation RACE_PRESS_BAR = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/prestige_screen/race_prestige/race_prestige_bar.png");


    /**
     * Declaration order matches the category rows that tabFromIndex maps: row 0 is DAILY and row 4
     * is RACE.
     */
    private enum QuestTab { DAILY, WEEKLY, REPEATABLE, REQUIRED, RACE }
    private QuestTab selectedTab = QuestTab.DAILY;

    /**
     * Sorted ids for the selected tab, rebuilt on each background render; questListStartIndex and
     * clicked row numbers index into this list.
     */
    private final List<ResourceLocation> questIds = new ArrayList<>();
    /**
     * Set by clicking a quest row and reset to null by rebuildQuestListForTab once the id is no
     * longer in the tab's list.
     */
    private ResourceLocation selectedQuest;

    /**
     * Quest scroll state, read and written through the IScrollBar overrides at the end of the
     * class.
     */
    private int questListStartIndex = 0;
    private float questScrollOffset = 0F;
    private boolean questScrolling = false;

    /**
     * Layout in GUI pixels relative to guiLeft and guiTop: three rows of 13 px make a 39 px tall
     * viewport, the same height as SBAR_TRACK_H.
     */
    private static final int QUEST_ROWS_VISIBLE = 3;
    private static final int QUEST_ROW_H = 13;
    private static final int QUEST_VIEW_X = 6;
    private static final int QUEST_VIEW_Y = 118;
    private static final int QUEST_VIEW_W = 89;

    private static final int SBAR_X = 98;
    private static final int SBAR_Y = 119;
    private static final int SBAR_TRACK_H = 39;

    /**
     * Cached countdown seconds, where -1 means not fetched yet and is drawn as 0; stxLastTimerMs
     * starts at 0, so the first render always fetches.
     */
    private long stxDailyLeftSec = -1L;
    private long stxWeeklyLeftSec = -1L;
    private long stxLastTimerMs = 0L;

    /**
     * Category row indices that get a countdown drawn next to their label.
     */
    private static final int DAILY_INDEX = 0;
    private static final int WEEKLY_INDEX = 1;

    /**
     * Race ids from client storage, ordered by raceNamespaceOrder, then by namespace, then by
     * path.
     */
    private final List<ResourceLocation> raceIds = new ArrayList<>();

    /**
     * Six rows of 13 px make a 78 px viewport, which matches RACE_SBAR_TRACK_H.
     */
    private static final int RACE_ROW_H = 13;
    private static final int RACE_ROWS_VISIBLE = 6;
    private static final int RACE_VIEW_X = 123;
    private static final int RACE_VIEW_Y = 52;
    private static final int RACE_VIEW_W = 84;

    private static final int RACE_SBAR_X = 210;
    private static final int RACE_SBAR_Y = 53;
    private static final int RACE_SBAR_TRACK_H = 78;

    /**
     * Race scroll state, accessed only through raceBar and the race helper methods.
     */
    private int raceListStartIndex = 0;
    private float raceScrollOffset = 0F;
    private boolean raceScrolling = false;

    /**
     * The panel is 256 by 163 pixels, and the three data handles are resolved from the screen's
     * player at construction time.
     */
    public STPrestigeScreens() {
        super(STPrestigeScreens.TITLE, 256, 163);
        this.shouldRenderWidgets = true;
        this.tensuraPlayerData = TensuraStorages.getPlayerDataFrom(player);
        this.existenceData = TensuraStorages.getExistenceFrom(player);
        this.raceData = RaceAPI.getRaceFrom(player);
    }

    @Override
    protected void init() {
        super.init();

        // Shared menu tabs plus a return button that reopens menu screen 4, the same index this
        // screen passes to renderTabIcon.
        List<SimpleButton> tabs = ScreenHelper.getMenuTabs(-5, this.guiLeft, this.guiTop);

        SimpleButton returnButton = new SimpleButton(this.guiLeft + 5, this.guiTop + 28, 18, 10, null, null, Component.translatable("tooltip.tensura.return"), (button) -> ScreenHelper.clicked(SoundEvents.UI_BUTTON_CLICK, () -> ScreenHelper.openScreen(4)));

        tabs.forEach((tab) -> this.addRenderableWidget(tab));
        this.addRenderableWidget(returnButton);

        // Both sync paths are asynchronous, so the lists built right after may still hold old
        // data; refreshSyncedQuestViews in every background render picks up the update once it
        // arrives.
        syncLocalSingleplayerQuestState();
        OpenPrestigeScreenPacket.sendToServer();
        rebuildQuestListForTab();
        rebuildRaceList();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs first so that the row indices and scroll positions used below match the current
        // synced data for this frame.
        refreshSyncedQuestViews();
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0, 0, this.imageWidth, this.imageHeight);

        graphics.drawString(this.font, TITLE, this.guiLeft + 105, this.guiTop + 10, 16777215);

        // Returns at once unless the race tab is selected.
        renderRacePrestige(graphics, mouseX, mouseY);

        // The checklist is skipped on the race tab because the race panel, drawn from guiLeft +
        // 120, covers the same region as the requirement markers at guiLeft + 126.
        if (!selectedTab.equals(QuestTab.RACE)) {
            renderNeededRedMarkers(graphics);
            renderNeededGreenMarkers(graphics);
            renderNeededText(graphics, mouseX, mouseY);
        }
        // The quest list and its scrollbar are drawn on every tab; on the race tab the list holds
        // race-prestige quests.
        renderQuests(graphics, mouseX, mouseY);
        renderScrollBar(graphics, mouseX, mouseY);

        // The race tab replaces the prestige progress bar with the race progress bar in the same
        // 92 by 6 slot.
        if (selectedTab == QuestTab.RACE){
            raceBar.renderScrollBar(graphics, mouseX, mouseY);
            renderRaceProgressBar(graphics, mouseX, mouseY);
        }
        else
            renderProgressBar(graphics, mouseX, mouseY);

        // Category rows, then widgets, then the tab icon are drawn last so they sit above the
        // panels.
        renderQuestCategories(graphics, mouseX, mouseY);
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics, this, 4, this.guiLeft, this.guiTop, mouseX, mouseY);
    }

    /**
     * Draws the race panel and up to six rows starting at raceListStartIndex, colouring each name
     * by status and namespace, adding a check mark for completed races, and setting a tooltip with
     * the race's quests for the hovered row.
     */
    private void renderRacePrestige(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!selectedTab.equals(QuestTab.RACE)) return;

        ResourceLocation currentRace = this.raceData.getRace().get().getRaceId();
        graphics.blit(RACE_PRES_ASSET, this.guiLeft + 120, this.guiTop + 33, 0F, 0F, 103, 104, 103, 104);

        // Builds the list on demand if it is still empty, for example before any race ids have
        // been synced.
        if (raceIds.isEmpty()) rebuildRaceList();

        Set<ResourceLocation> completedRaceIds = STExtarsStorage.Quests.completedRacesClient();
        // Puts the player's current race first; the result has the same length as raceIds, so the
        // start-index clamp against raceIds.size keeps idx usable.
        List<ResourceLocation> visibleRaceIds = buildVisibleRaceList(currentRace);

        // Loops over the six row slots and skips any slot past the end of the list, so a short
        // list leaves blank rows.
        for (int row = 0; row < RACE_ROWS_VISIBLE; row++) {
            int barX = this.guiLeft + RACE_VIEW_X;
            int barY = this.guiTop + RACE_VIEW_Y + row * RACE_ROW_H;

            boolean isHovered = mouseX >= barX && mouseX <= barX + RACE_VIEW_W
                    && mouseY >= barY && mouseY <= barY + RACE_ROW_H;

            int idx = this.raceListStartIndex + row;
            if (idx >= visibleRaceIds.size()) continue;
            ResourceLocation rid = visibleRaceIds.get(idx);

            boolean completed = completedRaceIds.contains(rid);
            boolean isCurrentRace = rid.equals(currentRace);
            boolean isTensura = rid.getNamespace().equals("tensura");
            boolean isSTExtras = rid.getNamespace().equals("stextras");

            // The bar texture is 84 by 26 with two 13 px states stacked; hovering samples the
            // lower state at v = 13, and 12 px of it are drawn.
            int barVOffset = isHovered ? RACE_ROW_H : 0;

            int nameColor;

            // Colour priority: current race green, then tensura namespace blue, then stextras
            // namespace gold, otherwise grey if completed or white; every branch draws the same
            // bar sprite.
            if (isCurrentRace) {
                nameColor = 0x55FF55;
                graphics.blit(RACE_PRESS_BAR, barX, barY, 0F, barVOffset, 84, 12, 84, 26);
            } else if (isTensura) {
                nameColor = 0x55AAFF;
                graphics.blit(RACE_PRESS_BAR, barX, barY, 0F, barVOffset, 84, 12, 84, 26);
            } else if (isSTExtras){
                nameColor = 0xFFD700;
                graphics.blit(RACE_PRESS_BAR, barX, barY, 0F, barVOffset, 84, 12, 84, 26);
            }
            else {
                nameColor = completed ? 0xAAAAAA : 0xFFFFFF;
                graphics.blit(RACE_PRESS_BAR, barX, barY, 0F, barVOffset, 84, 12, 84, 26);
            }

            String name = STPrestigeQuestFormatter.prettyRaceName(rid);
            String right = completed ? "✓" : "";

            int rightW = this.font.width(right);

            int textBaseY = barY + 3;
            int leftPad = 3;
            int rightPad = 3;

            // Space left for the name after 3 px padding on each side and the right marker plus a
            // 3 px gap; a 6 px wide marker leaves 84 - 3 - 3 - 9 = 69 px.
            int leftMaxPx = RACE_VIEW_W - leftPad - rightPad - (rightW > 0 ? rightW + 3 : 0);
            String trimmed = STPrestigeQuestFormatter.trimToWidthScaled(this.font, name, leftMaxPx, 1.0f);

            int rightColor = completed ? 0x88FF88 : 0xDDDDDD;

            graphics.drawString(this.font, net.minecraft.network.chat.Component.literal(trimmed),
                    barX + leftPad, textBaseY, nameColor, false);

            if (!right.isEmpty()) {
                graphics.drawString(this.font, net.minecraft.network.chat.Component.literal(right),
                        barX + RACE_VIEW_W - rightPad - rightW, textBaseY, rightColor, false);
            }

            // The tooltip combines this race's quest definitions with the ids of all completed
            // race-prestige quests, and the formatter matches them.
            if (isHovered) {
                List<QuestDefinition> raceQuests = STExtarsStorage.Quests.raceQuestsClient(rid);
                Set<ResourceLocation> completedRaceQuestIds = STExtarsStorage.Quests.completedClient(QuestCategory.RACE_PRESTIGE);

                this.setTooltipForNextRenderPass(STPrestigeQuestFormatter.buildRaceTooltip(
                        rid,
                        completed,
                        raceQuests,
                        completedRaceQuestIds
                ));
            }
        }
    }

    /**
     * Returns raceIds itself when there is no current race or it is not listed; otherwise returns
     * a new list with the current race moved to the front, so [a, b, c] with current b becomes [b,
     * a, c].
     */
    private List<ResourceLocation> buildVisibleRaceList(ResourceLocation currentRace) {
        if (currentRace == null || !raceIds.contains(currentRace)) return raceIds;

        List<ResourceLocation> ordered = new ArrayList<>(raceIds.size());
        ordered.add(currentRace);
        for (ResourceLocation raceId : raceIds) {
            if (!raceId.equals(currentRace)) ordered.add(raceId);
        }
        return ordered;
    }

    /**
     * Rebuilds the race ids from client storage, so tensura races come first, then stextras, then
     * other namespaces, then mysticism, each group sorted by namespace and path, and then pulls
     * the start index back if the list got shorter.
     */
    private void rebuildRaceList() {
        raceIds.clear();

        Set<ResourceLocation> all = STExtarsStorage.Quests.allRaceIdsClient();
        raceIds.addAll(
                all.stream()
                        .sorted(Comparator.comparingInt(this::raceNamespaceOrder)
                                .thenComparing(ResourceLocation::getNamespace)
                                .thenComparing(ResourceLocation::getPath))
                        .toList()
        );

        // With 10 races and 6 visible rows the start index can be at most 4; with 6 or fewer it
        // must be 0.
        int maxStart = Math.max(0, raceIds.size() - RACE_ROWS_VISIBLE);
        if (this.raceListStartIndex > maxStart) this.raceListStartIndex = maxStart;
    }

    /**
     * Called every background render; the race list is only rebuilt while its tab is showing.
     */
    private void refreshSyncedQuestViews() {
        rebuildQuestListForTab();
        clampQuestScroll();

        if (this.selectedTab == QuestTab.RACE) {
            rebuildRaceList();
            clampRaceScroll();
        }
    }

    /**
     * Only acts with a local player and a singleplayer server: it serializes the server-side quest
     * state on the server thread with toNet, then applies it with fromNet on the client thread, so
     * neither side's data is touched off its own thread.
     */
    private void syncLocalSingleplayerQuestState() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.hasSingleplayerServer()) return;

        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null) return;

        UUID playerId = minecraft.player.getUUID();
        server.execute(() -> {
            // The player is looked up again by UUID on the server, and the copy is skipped if that
            // player is absent or lacks quest storage.
            ServerPlayer serverPlayer = server.getPlayerList().getPlayer(playerId);
            if (!(serverPlayer instanceof ISTExtrasQuests questsAccess)) return;

            CompoundTag questData = questsAccess.stextras$getQuests().toNet();
            minecraft.execute(() -> {
                if (minecraft.player instanceof ClientSTExtrasQuests clientQuests) {
                    clientQuests.stextras$clientQuests().fromNet(questData);
                }
            });
        });
    }

    /**
     * Sort key for namespaces: tensura 0, stextras 1, any other namespace 2, and mysticism 3, so
     * mysticism races sort after all other namespaces.
     */
    private int raceNamespaceOrder(ResourceLocation raceId) {
        String namespace = raceId.getNamespace();

        if ("tensura".equals(namespace)) return 0;
        if ("stextras".equals(namespace)) return 1;
        if ("mysticism".equals(namespace)) return 3;

        return 2;
    }

    /**
     * Returns the race list to its top and ends any drag, used when switching to the race tab.
     */
    private void resetRaceScroll() { this.raceListStartIndex = 0; this.raceScrollOffset = 0F; this.raceScrolling = false; }

    /**
     * Hit test for the whole six-row race area, bounds inclusive: 84 px wide and 78 px tall from
     * (123, 52).
     */
    private boolean inRaceViewport(double mX, double mY) {
        int x1 = this.guiLeft + RACE_VIEW_X;
        int y1 = this.guiTop + RACE_VIEW_Y;
        int x2 = x1 + RACE_VIEW_W;
        int y2 = y1 + RACE_ROWS_VISIBLE * RACE_ROW_H;
        return mX >= x1 && mX <= x2 && mY >= y1 && mY <= y2;
    }

    /**
     * Adapter that points the IScrollBar logic at the race fields; it clamps the start index to 0
     * through size - 6 and the offset to 0 through 1, so 10 races allow start indices 0 to 4.
     */
    private final IScrollBar raceBar = new IScrollBar() {
        @Override public int getScrollBarX() { return STPrestigeScreens.this.guiLeft + RACE_SBAR_X; }
        @Override public int getScrollBarY() { return STPrestigeScreens.this.guiTop + RACE_SBAR_Y; }
        @Override public int getScrollBarTotalSpace() { return RACE_SBAR_TRACK_H; }
        @Override public int getScrollBarListSize() { return STPrestigeScreens.this.raceIds.size(); }
        @Override public int getScrollBarRenderCount() { return RACE_ROWS_VISIBLE; }

        @Override public float getScrollOffset() { return STPrestigeScreens.this.raceScrollOffset; }
        @Override public boolean isScrolling() { return STPrestigeScreens.this.raceScrolling; }

        @Override public void setListStartIndex(int value) {
            int maxStart = Math.max(0, STPrestigeScreens.this.raceIds.size() - RACE_ROWS_VISIBLE);
            STPrestigeScreens.this.raceListStartIndex = Mth.clamp(value, 0, maxStart);
        }
        @Override public void setScrolling(boolean value) { STPrestigeScreens.this.raceScrolling = value; }
        @Override public void setScrollOffset(float value) { STPrestigeScreens.this.raceScrollOffset = Mth.clamp(value, 0f, 1f); }
    };

    /**
     * Moves the race window one row per call, forward when deltaY is negative and back otherwise,
     * clamped to 0 through size - 6.
     */
    private void scrollRaceList(double deltaY) {
        int dir = (deltaY < 0 ? 1 : -1);
        int maxStart = Math.max(0, raceIds.size() - RACE_ROWS_VISIBLE);
        this.raceListStartIndex = Math.max(0, Math.min(maxStart, this.raceListStartIndex + dir));
    }

    /**
     * Draws five requirement labels at 0.8 scale on an 18 px pitch; the third and fourth show
     * current and needed reincarnation essence and boss kills, both needed values derived from the
     * reset counter, and the other three use fixed translation keys.
     */
    private void renderNeededText(GuiGraphics gfx, int mouseX, int mouseY) {
        final float neededTextScale = 0.80f;

        int neededRE = PrestigeUtils.getReincarnationEssenceCost(tensuraPlayerData.getResetCounter());
        int neededBosses = PrestigeUtils.requiredBossKills(this.tensuraPlayerData.getResetCounter());

        STExtarsStorage.Quests.getClient().completedAll();

        for (int i = 0; i < 5; i++) {
            int baseX = this.guiLeft + 143 + this.NeededTextOffsetX;
            int baseY = this.guiTop  + 55 + i * 18 + this.NeededTextOffsetY;

            Component label;
            Component hover;

            // Row 2 is the third label and row 3 the fourth; the remaining rows map to keys
            // needed_1, needed_2 and needed_5.
            if (i == 2) {
                label = Component.translatable("stextras.prestige_menu.needed_3",
                        STExtarsStorage.Player.getReincarnationEssence(), neededRE);
                hover = Component.translatable("stextras.prestige_menu.needed_3_hover",
                        STExtarsStorage.Player.getReincarnationEssence(), neededRE);

            } else if (i == 3) {
                label = Component.translatable("stextras.prestige_menu.needed_4",
                        STExtarsStorage.Client.bossKills(), neededBosses);
                hover = Component.translatable("stextras.prestige_menu.needed_4_hover",
                        STExtarsStorage.Client.bossKills(), neededBosses);

            } else {
                label = Component.translatable("stextras.prestige_menu.needed_" + (i + 1));
                hover = Component.translatable("stextras.prestige_menu.needed_" + (i + 1) + "_hover");
            }

            // Translating before scaling keeps the label's top-left corner at baseX, baseY while
            // shrinking its glyphs.
            gfx.pose().pushPose();
            gfx.pose().translate(baseX, baseY, 0);
            gfx.pose().scale(neededTextScale, neededTextScale, 1.0f);
            gfx.drawString(this.font, label, 0, 0, 0xFFFFFF, false);
            gfx.pose().popPose();

            // The hover box uses the scaled size, so a 50 px wide label is hit-tested as 40 px
            // wide and a 9 px line as 7 px tall.
            int width = (int)(this.font.width(label) * neededTextScale);
            int height = (int)(this.font.lineHeight * neededTextScale);

            if (mouseX >= baseX && mouseX <= baseX + width &&
                    mouseY >= baseY && mouseY <= baseY + height) {
                setTooltipForNextRenderPass(hover);
            }
        }
    }

    /**
     * Draws a 4 by 14 green marker from texture u = 98 beside each met condition, on the same 18
     * px pitch as the labels.
     */
    private void renderNeededGreenMarkers(GuiGraphics gfx) {
        boolean[] completed = STPrestigeProgress.computeConditions(
                this.player, this.raceData, this.existenceData, this.tensuraPlayerData
        );

        for (int i = 0; i < 5; i++) {
            if (!completed[i]) continue;
            int x = this.guiLeft + 135 + this.NeededTextOffsetX;
            int y = this.guiTop  + 51 + i * 18 + this.NeededTextOffsetY;
            gfx.blit(BACKGROUND, x, y, 98, 164, 4, 14, 256, 256);
        }
    }

    /**
     * Draws the red marker from u = 93 for each unmet condition; together with the green pass
     * every row gets exactly one marker.
     */
    private void renderNeededRedMarkers(GuiGraphics gfx) {
        boolean[] completed = STPrestigeProgress.computeConditions(
                this.player, this.raceData, this.existenceData, this.tensuraPlayerData
        );

        for (int i = 0; i < 5; i++) {
            if (completed[i]) continue;
            int x = this.guiLeft + 135 + this.NeededTextOffsetX;
            int y = this.guiTop  + 51 + i * 18 + this.NeededTextOffsetY;
            gfx.blit(BACKGROUND, x, y, 93, 164, 4, 14, 256, 256);
        }
    }

    /**
     * Draws the prestige progress bar 92 px wide at (125, 142); full or overfull fill uses the
     * complete-bar sprite at v = 171, and anything less draws that many pixels of the partial
     * sprite at v = 164.
     */
    private void renderProgressBar(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = this.guiLeft + 125;
        int y = this.guiTop + 142;
        STPrestigeProgress.BarState barState = STPrestigeProgress.prestigeProgress(
                this.player, this.raceData, this.existenceData, this.tensuraPlayerData
        );
        int fill = barState.fillPixels();
        PROGRESS_IN_PERCENT = barState.percent();

        if (fill >= 92) {
            gfx.blit(BACKGROUND, x, y, 0, 171, 92, 6, 256, 256);
        } else {
            gfx.blit(BACKGROUND, x, y, 0, 164, fill, 6, 256, 256);
        }

        if (mouseX >= x && mouseX <= x + 92 && mouseY >= y && mouseY <= y + 6) {
            Component tooltip = Component.translatable("stextras.prestige_menu.progress_hover",
                    PROGRESS_IN_PERCENT);
            setTooltipForNextRenderPass(tooltip);
        }
    }

    /**
     * Same layout as renderProgressBar but fed by race progress, with the full sprite at v = 185
     * and the partial one at v = 178.
     */
    private void renderRaceProgressBar(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = this.guiLeft + 125;
        int y = this.guiTop + 142;
        STPrestigeProgress.BarState barState = STPrestigeProgress.raceProgress(
                this.player, this.raceData, this.existenceData, this.tensuraPlayerData
        );
        int fill = barState.fillPixels();
        PROGRESS_IN_PERCENT = barState.percent();

        if (fill >= 92) {
            gfx.blit(BACKGROUND, x, y, 0, 185, 92, 6, 256, 256);
        } else {
            gfx.blit(BACKGROUND, x, y, 0, 178, fill, 6, 256, 256);
        }

        if (mouseX >= x && mouseX <= x + 92 && mouseY >= y && mouseY <= y + 6) {
            Component tooltip = Component.translatable("stextras.prestige_menu.progress_hover",
                    PROGRESS_IN_PERCENT);
            setTooltipForNextRenderPass(tooltip);
        }
    }

    /**
     * Vertical pitch of the category rows, used by both drawing and mouseClicked, so both hit
     * areas line up.
     */
    int categorySpacing = 14;

    private static final float QUEST_TEXT_SCALE = 0.78f;

    /**
     * Draws the five 105 by 13 category rows: a hovered or selected row uses the sprite at v = 206
     * instead of 193 and a yellow label, and the daily and weekly rows also show a red countdown
     * right-aligned 6 px from the edge.
     */
    private void renderQuestCategories(GuiGraphics gfx, int mouseX, int mouseY) {
        stxUpdateCountdownOncePerSecond();

        final float labelScale = QUEST_TEXT_SCALE;

        for (int i = 0; i < 5; i++) {
            int x = this.guiLeft + 4;
            int y = this.guiTop + 47 + i * categorySpacing;

            boolean hovered = mouseX >= x && mouseX <= x + 105 && mouseY >= y && mouseY <= y + 13;
            boolean selected = tabFromIndex(i) == this.selectedTab;

            int v = (hovered || selected) ? 13 + 193 : 193;
            gfx.blit(BACKGROUND, x, y, 0, v, 105, 13, 256, 256);

            Component label = Component.translatable("stextras.prestige_menu.quest_category_" + (i + 1));

            int textWidth = (int)(this.font.width(label) * labelScale);
            int textHeight = (int)(this.font.lineHeight * labelScale);

            // Centres the scaled label; a 60 px label scales to 46 px, so it starts at x + (105 -
            // 46) / 2 = x + 29.
            int textX = x + (105 - textWidth) / 2;
            int textY = y + (13 - textHeight) / 2;

            gfx.pose().pushPose();
            gfx.pose().translate(textX, textY, 0);
            gfx.pose().scale(labelScale, labelScale, 1.0f);

            int color = (hovered || selected) ? 0xFFFFAA : 0xFFFFFF;
            gfx.drawString(this.font, label, 0, 0, color, false);

            gfx.pose().popPose();

            boolean isDaily = (i == DAILY_INDEX);
            boolean isWeekly = (i == WEEKLY_INDEX);

            if (isDaily || isWeekly) {
                long secs = (isDaily ? stxDailyLeftSec : stxWeeklyLeftSec);
                // A value of -1 before the first fetch, or any negative value, is shown as zero.
                if (secs < 0) secs = 0;

                String tText = STPrestigeProgress.formatCountdown(secs);

                final float tScale = 0.70f;
                int tW = (int)(this.font.width(tText) * tScale);
                int tH = (int)(this.font.lineHeight * tScale);

                int rightPad = 6;
                int tX = x + 105 - rightPad - tW;
                int tY = y + (14 - tH) / 2;

                gfx.pose().pushPose();
                gfx.pose().translate(tX, tY, 0);
                gfx.pose().scale(tScale, tScale, 1.0f);
                gfx.drawString(this.font, tText, 0, 0, 0xFF5555, false);
                gfx.pose().popPose();
            }

            if (hovered) {
                Component tooltip = Component.translatable("stextras.prestige_menu.quest_category_" + (i + 1) + "_hover");
                setTooltipForNextRenderPass(tooltip);
            }
        }
    }

    /**
     * Refreshes both countdowns from storage at most once per second of wall-clock time; between
     * refreshes the cached values are drawn, so the display steps in whole seconds.
     */
    private void stxUpdateCountdownOncePerSecond() {
        long now = System.currentTimeMillis();
        if (now - this.stxLastTimerMs >= 1000L) {
            this.stxDailyLeftSec  = STExtarsStorage.Quests.secondsUntilNextDaily();
            this.stxWeeklyLeftSec = STExtarsStorage.Quests.secondsUntilNextWeekly();
            this.stxLastTimerMs = now;
        }
    }

    /**
     * Maps a category row to its tab, and any index outside 0 to 4 falls back to DAILY.
     */
    private QuestTab tabFromIndex(int i) {
        return switch (i) {
            case 0 -> QuestTab.DAILY;
            case 1 -> QuestTab.WEEKLY;
            case 2 -> QuestTab.REPEATABLE;
            case 3 -> QuestTab.REQUIRED;
            case 4 -> QuestTab.RACE;
            default -> QuestTab.DAILY;
        };
    }

    /**
     * Any exception from the registry lookup becomes null, and callers then treat the quest as
     * unknown and show its id.
     */
    @Nullable
    private QuestDefinition getQuest(ResourceLocation id) {
        try { return QuestRegistry.INSTANCE.byIdClient(id); }
        catch (Exception ignored) { return null; }
    }

    /**
     * Draws empty row backgrounds for up to three rows, then the visible slice from
     * questListStartIndex with a hover overlay from v = 177, each row showing the name and a
     * right-hand status.
     */
    private void renderQuests(GuiGraphics gfx, int mouseX, int mouseY) {
        int totalRows = Math.min(this.questIds.size(), QUEST_ROWS_VISIBLE);

        for (int row = 0; row < totalRows; row++) {
            int x = this.guiLeft + QUEST_VIEW_X;
            int y = this.guiTop + QUEST_VIEW_Y + row * QUEST_ROW_H;

            gfx.blit(BACKGROUND, x, y,
                    106, 164,
                    QUEST_VIEW_W, QUEST_ROW_H,
                    256, 256);
        }

        int start = this.questListStartIndex;
        int end = Math.min(start + QUEST_ROWS_VISIBLE, this.questIds.size());

        int drawRow = 0;
        for (int i = start; i < end; i++, drawRow++) {
            int x = this.guiLeft + QUEST_VIEW_X;
            int y = this.guiTop + QUEST_VIEW_Y + drawRow * QUEST_ROW_H;

            boolean hovered = mouseX >= x && mouseX <= x + QUEST_VIEW_W
                    && mouseY >= y && mouseY <= y + QUEST_ROW_H;

            if (hovered) {
                gfx.blit(BACKGROUND, x, y,
                        106, 177,
                        QUEST_VIEW_W, QUEST_ROW_H,
                        256, 256);
            }

            ResourceLocation id = this.questIds.get(i);
            QuestDefinition q = getQuest(id);
            boolean completed = STExtarsStorage.Quests.completedClient().contains(id);
            int progress = STExtarsStorage.Quests.progressClient(id);
            // A known quest's amount is at least 1, so the progress text never shows a zero
            // target; an unknown quest gets 0 and shows no progress.
            int amount = (q != null ? Math.max(1, q.amount) : 0);
            boolean showProgress = (q != null && !q.noAmountRequired());
            // Only repeatable quests query a cooldown; the other categories count as not on
            // cooldown.
            long cooldownRemaining = (q != null && q.category == QuestCategory.REPEATABLE)
                    ? STExtarsStorage.Quests.cooldownRemainingClient(id)
                    : 0L;
            boolean onCooldown = cooldownRemaining > 0L;

            String displayName = (q != null && q.name != null && !q.name.isBlank()) ? q.name : id.getPath();

            // Right text priority: cooldown countdown, then a check mark, then progress such as
            // [2/5] for progress 2 of 5, otherwise nothing.
            String rightText;
            if (onCooldown) rightText = STPrestigeProgress.formatCountdown(cooldownRemaining);
            else if (completed) rightText = "✓";
            else if (showProgress) rightText = "[" + progress + "/" + amount + "]";
            else rightText = "";

            // Cooldown and completed quests are grey, known quests take their rarity colour, and
            // unknown ids are white.
            int baseColor = onCooldown ? 0xAAAAAA : (completed ? 0xAAAAAA : (q != null ? STPrestigeQuestFormatter.colorForRarity(q.rarity) : 0xFFFFFF));
            int rightColor = onCooldown ? 0xFF5555 : (completed ? 0x88FF88 : 0xDDDDDD);

            int textBaseY = y + 3;

            int rightW = this.font.width(rightText);
            // The name gets the 83 px inside the padding minus the right text and a 2 px gap, so
            // right text 25 px wide leaves 56 px.
            int leftMaxPx = (QUEST_VIEW_W - 3 - 3) - rightW - 2;

            String trimmedName = STPrestigeQuestFormatter.trimToWidthScaled(this.font, displayName, leftMaxPx, 1.0f);

            gfx.drawString(this.font, net.minecraft.network.chat.Component.literal(trimmedName),
                    x + 3, textBaseY, baseColor, false);

            gfx.drawString(this.font, net.minecraft.network.chat.Component.literal(rightText),
                    x + QUEST_VIEW_W - 3 - rightW, textBaseY, rightColor, false);

            // Known quests get the formatter tooltip, whose progress line is replaced by the
            // cooldown while it runs, along with the reset counter and the Shift state; unknown
            // ids show only the id in grey.
            if (hovered) {
                MutableComponent tip = net.minecraft.network.chat.Component.literal("");
                if (q != null) {
                    String progressTextOverride = onCooldown ? ("Cooldown " + STPrestigeProgress.formatCountdown(cooldownRemaining)) : null;
                    tip = STPrestigeQuestFormatter.buildQuestTooltip(
                            q,
                            id,
                            completed,
                            progress,
                            amount,
                            showProgress,
                            progressTextOverride,
                            this.tensuraPlayerData.getResetCounter(),
                            Screen.hasShiftDown()
                    );
                } else {
                    tip.append(net.minecraft.network.chat.Component.literal(id.toString()).withColor(0xBBBBBB));
                }
                this.setTooltipForNextRenderPass(tip);
            }
        }
    }

    /**
     * Checks in a fixed order: category rows, the race scrollbar on the race tab, the quest
     * scrollbar, then quest rows, so the first hit consumes the click before super sees it.
     */
    @Override
    public boolean mouseClicked(double mX, double mY, int button) {
        int catX = this.guiLeft + 4;
        int catW = 105;

        for (int i = 0; i < 5; i++) {
            int catY = this.guiTop + 47 + i * categorySpacing;
            if (mX >= catX && mX <= catX + catW && mY >= catY && mY <= catY + 13) {
                QuestTab newTab = tabFromIndex(i);
                // Clicking the tab that is already selected still consumes the click but plays no
                // sound and keeps the scroll position.
                if (newTab != this.selectedTab) {
                    this.selectedTab = newTab;
                    // Switching tabs rebuilds the quest list and returns it to the top; entering
                    // the race tab also rebuilds and resets the race list.
                    rebuildQuestListForTab();
                    resetQuestScroll();
                    if (newTab == QuestTab.RACE) {
                        rebuildRaceList();
                        resetRaceScroll();
                    }
                    ScreenHelper.clicked();
                }
                return true;
            }
        }

        if (this.selectedTab == QuestTab.RACE) {
            if (raceBar.clickedScrollBar(mX, mY)) return true;
        }

        if (this.clickedScrollBar(mX, mY)) return true;

        int x = this.guiLeft + QUEST_VIEW_X;
        int yTop = this.guiTop + QUEST_VIEW_Y;

        for (int row = 0; row < QUEST_ROWS_VISIBLE; row++) {
            int y = yTop + row * QUEST_ROW_H;
            if (mX >= x && mX <= x + QUEST_VIEW_W && mY >= y && mY <= y + QUEST_ROW_H) {
                // A clicked row selects the quest at start index plus row; clicks on empty slots
                // fall through to super.
                int idx = this.questListStartIndex + row;
                if (idx >= 0 && idx < this.questIds.size()) {
                    this.selectedQuest = this.questIds.get(idx);
                    ScreenHelper.clicked();
                    return true;
                }
            }
        }

        return super.mouseClicked(mX, mY, button);
    }

    /**
     * An active race-bar drag on the race tab takes priority over the quest bar, and if the drag
     * handler returns false the event still reaches super.
     */
    @Override
    public boolean mouseDragged(double mX, double mY, int button, double dragX, double dragY) {
        if (this.selectedTab == QuestTab.RACE && raceBar.isScrolling()) {
            return raceBar.draggedScrollBar(mY) || super.mouseDragged(mX, mY, button, dragX, dragY);
        }
        if (this.isScrolling()) {
            return this.draggedScrollBar(mY) || super.mouseDragged(mX, mY, button, dragX, dragY);
        }
        return super.mouseDragged(mX, mY, button, dragX, dragY);
    }

    /**
     * On the race tab the wheel scrolls the race list when over its viewport or track; otherwise
     * the quest viewport or track is checked, and anything else goes to super.
     */
    @Override
    public boolean mouseScrolled(double mX, double mY, double dx, double dy) {
        if (this.selectedTab == QuestTab.RACE) {
            int rbx = this.guiLeft + RACE_SBAR_X;
            int rby1 = this.guiTop + RACE_SBAR_Y;
            int rby2 = rby1 + RACE_SBAR_TRACK_H;
            // The track hit box width comes from the IScrollBar scrollbar width, not from a fixed
            // constant.
            boolean overRaceTrack = mX >= rbx && mX <= rbx + raceBar.getScrollBarWidth()
                    && mY >= rby1 && mY <= rby2;

            if (inRaceViewport(mX, mY) || overRaceTrack) {
                return raceBar.scrolledScrollBar(dy);
            }
        }

        int qx1 = this.guiLeft + QUEST_VIEW_X;
        int qy1 = this.guiTop + QUEST_VIEW_Y;
        int qx2 = qx1 + QUEST_VIEW_W;
        int qy2 = qy1 + QUEST_ROWS_VISIBLE * QUEST_ROW_H;

        int qbx = this.guiLeft + SBAR_X;
        int qby1 = this.guiTop + SBAR_Y;
        int qby2 = qby1 + SBAR_TRACK_H;

        boolean overQuestTrack = mX >= qbx && mX <= qbx + this.getScrollBarWidth()
                && mY >= qby1 && mY <= qby2;

        if ((mX >= qx1 && mX <= qx2 && mY >= qy1 && mY <= qy2) || overQuestTrack) {
            return this.scrolledScrollBar(dy);
        }

        return super.mouseScrolled(mX, mY, dx, dy);
    }

    /**
     * Collects the tab's active and completed ids into a HashSet, so an id in both appears once,
     * then sorts by namespace and path to give a stable order that the set does not provide.
     */
    private void rebuildQuestListForTab() {
        this.questIds.clear();

        Set<ResourceLocation> tabQuests = switch (this.selectedTab) {
            case DAILY -> {
                Set<ResourceLocation> all = new HashSet<>();
                all.addAll(STExtarsStorage.Quests.activeClient(QuestCategory.DAILY));
                all.addAll(STExtarsStorage.Quests.completedClient(QuestCategory.DAILY));
                yield all;
            }
            case WEEKLY -> {
                Set<ResourceLocation> all = new HashSet<>();
                all.addAll(STExtarsStorage.Quests.activeClient(QuestCategory.WEEKLY));
                all.addAll(STExtarsStorage.Quests.completedClient(QuestCategory.WEEKLY));
                yield all;
            }
            case REPEATABLE -> {
                Set<ResourceLocation> all = new HashSet<>();
                all.addAll(STExtarsStorage.Quests.activeClient(QuestCategory.REPEATABLE));
                all.addAll(STExtarsStorage.Quests.completedClient(QuestCategory.REPEATABLE));
                yield all;
            }
            case REQUIRED -> {
                Set<ResourceLocation> all = new HashSet<>();
                all.addAll(STExtarsStorage.Quests.activeClient(QuestCategory.REQUIRED));
                all.addAll(STExtarsStorage.Quests.completedClient(QuestCategory.REQUIRED));
                yield all;
            }
            case RACE -> {
                Set<ResourceLocation> all = new HashSet<>();
                all.addAll(STExtarsStorage.Quests.activeClient(QuestCategory.RACE_PRESTIGE));
                all.addAll(STExtarsStorage.Quests.completedClient(QuestCategory.RACE_PRESTIGE));
                yield all;
            }
        };

        this.questIds.addAll(
                tabQuests.stream()
                        .sorted(Comparator.comparing(ResourceLocation::getNamespace).thenComparing(ResourceLocation::getPath))
                        .toList()
        );

        // Drops the selection if the quest left the tab's list, for example after a tab switch or
        // a sync.
        if (this.selectedQuest != null && !this.questIds.contains(this.selectedQuest)) {
            this.selectedQuest = null;
        }
    }

    /**
     * Only lowers the start index: 5 quests allow a start of 2, and if the list shrinks to 2
     * entries it becomes 0.
     */
    private void clampQuestScroll() {
        int maxStart = Math.max(0, this.questIds.size() - QUEST_ROWS_VISIBLE);
        if (this.questListStartIndex > maxStart) {
            this.questListStartIndex = maxStart;
        }
    }

    private void clampRaceScroll() {
        int maxStart = Math.max(0, this.raceIds.size() - RACE_ROWS_VISIBLE);
        if (this.raceListStartIndex > maxStart) {
            this.raceListStartIndex = maxStart;
        }
    }

    /**
     * Returns the quest list to its top and ends any drag, used on every tab switch.
     */
    private void resetQuestScroll() {
        this.questListStartIndex = 0;
        this.questScrollOffset = 0F;
        this.questScrolling = false;
    }

    /**
     * Quest-list setters for IScrollBar; they store values as given, and clampQuestScroll on each
     * background render pulls the start index back within the list.
     */
    @Override public void setListStartIndex(int value) { this.questListStartIndex = value; }
    @Override public void setScrolling(boolean value) { this.questScrolling = value; }
    @Override public void setScrollOffset(float value) { this.questScrollOffset = value; }

    /**
     * Quest scrollbar geometry: the track sits at (98, 119) and is 39 px tall, and the list size
     * with three visible rows sets the thumb range.
     */
    @Override public int getScrollBarX() { return this.guiLeft + SBAR_X; }
    @Override public int getScrollBarY() { return this.guiTop + SBAR_Y; }
    @Override public int getScrollBarTotalSpace() { return SBAR_TRACK_H; }
    @Override public int getScrollBarListSize() { return this.questIds.size(); }
    @Override public int getScrollBarRenderCount() { return QUEST_ROWS_VISIBLE; }
    @Override public float getScrollOffset() { return questScrollOffset; }
    @Override public boolean isScrolling() { return questScrolling; }
}
