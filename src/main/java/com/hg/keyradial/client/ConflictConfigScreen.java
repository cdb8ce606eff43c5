/*
 * Lists every key that two or more bound mappings share with the same modifier, and lets the user
 * toggle each key's enabled flag and pick one member mapping as its default, both stored through
 * KeyRadialConfig. The constructor collects allGroups once via buildGroups, then rebuild filters
 * them into groups and applySort orders them; the filter and sort buttons rerun those steps.
 * Clicks and wheel input become row indices through rowAt, which relies on the same row geometry
 * the two render passes draw with. The selected index, both scroll offsets, the sort mode and the
 * filter flag are shared fields that rebuild and applySort keep consistent.
 */
package com.hg.keyradial.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * 键位分组配置界面：左侧按键分组列表、右侧组内按键选择。
 * - 过滤：全部 / 仅已启用
 * - 排序：默认（特殊键优先） / 按冲突数 / ASCII码
 */
public class ConflictConfigScreen extends Screen {

	/** 面板顶部留白（标题下方） */
	private static final int PANEL_TOP = 34;
	/** 面板底部距离屏幕底部的边距 */
	private static final int PANEL_BOTTOM = 56;
	/**
	 * Row pitch shared by rowAt, visibleRows and both row renderers, so hit testing and drawing
	 * move together when it changes.
	 */
	private static final int ROW_HEIGHT = 24;
	/** 标题栏高度（标题文字占位） */
	private static final int HEADER_H = 24;
	/** 列表底部留白，避免最后一行紧贴面板边 */
	private static final int BOTTOM_MARGIN = 4;

	// 统一配色（ARGB）
	private static final int COLOR_PANEL = 0xAA101018;
	private static final int COLOR_ROW_HOVER = 0x66333344;
	private static final int COLOR_ROW_SELECTED = 0xCC4C6E8F;
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final int COLOR_TEXT_DIM = 0xFF9A9A9A;
	private static final int COLOR_ACCENT = 0xFFFFB300;
	private static final int COLOR_GREEN = 0xFF55FF55;
	private static final int COLOR_RED = 0xFFFF5555;

	/**
	 * Screen restored when Done is pressed.
	 */
	private final Screen lastScreen;
	private final KeyRadialConfig config;
	private final KeyConflictHandler handler;

	/** 排序模式 */
	private enum SortMode {
		DEFAULT("keyradial.config.sort.default"),
		CONFLICT_COUNT("keyradial.config.sort.conflicts"),
		ASCII("keyradial.config.sort.ascii");

		final String langKey;
		SortMode(String langKey) { this.langKey = langKey; }

		/**
		 * Cycles through the modes in declaration order; the modulo wraps ASCII back to DEFAULT.
		 */
		SortMode next() {
			SortMode[] values = values();
			return values[(ordinal() + 1) % values.length];
		}
	}

	/** 完整的分组列表（不过滤不排序） */
	private final List<GroupEntry> allGroups = new ArrayList<>();
	/** 过滤+排序后的分组列表 */
	private final List<GroupEntry> groups = new ArrayList<>();
	/**
	 * Index into groups, not allGroups; -1 means nothing is selected. rebuild and applySort
	 * re-derive it whenever the list changes.
	 */
	private int selected = -1;
	/**
	 * First visible row of each list. clampScroll bounds it on wheel input, and applySort resets
	 * both to 0.
	 */
	private int leftScroll = 0;
	private int rightScroll = 0;
	private SortMode sortMode = SortMode.DEFAULT;
	private boolean onlyEnabled = false;

	/**
	 * All bound mappings that share one physical key, in the order they appear in the options
	 * mapping array.
	 */
	private static class GroupEntry {
		final InputConstants.Key key;
		final List<KeyMapping> members = new ArrayList<>();

		GroupEntry(InputConstants.Key key) {
			this.key = key;
		}
	}

	public ConflictConfigScreen(Screen lastScreen) {
		super(Component.translatable("keyradial.config.title"));
		this.lastScreen = lastScreen;
		this.config = KeyRadialConfig.get();
		this.handler = KeyConflictHandler.INSTANCE;
		// allGroups is filled only here, so the conflict list reflects the bindings as they were
		// when the screen opened.
		allGroups.addAll(buildGroups());
		rebuild();
	}

	@Override
	protected void init() {
		// 排序按钮（左下角）
		addRenderableWidget(Button.builder(sortLabel(), b -> {
			// Only the order changes, so this re-sorts without re-filtering.
			sortMode = sortMode.next();
			applySort();
			b.setMessage(sortLabel());
		}).bounds(width / 2 - 205, height - 30, 130, 20).build());

		// 过滤按钮
		addRenderableWidget(Button.builder(filterLabel(), b -> {
			// Membership changes with the filter, so the full filter-then-sort pass runs.
			onlyEnabled = !onlyEnabled;
			rebuild();
			b.setMessage(filterLabel());
		}).bounds(width / 2 - 205, height - 54, 130, 20).build());

		// Nothing is rebuilt here; rows read enabled flags and defaults from config on every
		// frame, so a reset shows on the next render.
		addRenderableWidget(Button.builder(Component.translatable("keyradial.config.reset"), b -> config.resetDefaults())
				.bounds(width / 2 - 65, height - 30, 130, 20).build());

		addRenderableWidget(Button.builder(Component.translatable("keyradial.config.done"), b -> minecraft.setScreen(lastScreen))
				.bounds(width / 2 + 75, height - 30, 130, 20).build());

		// init also runs again on resize, so the first row is picked only when there is no
		// selection yet.
		if (selected < 0 && !groups.isEmpty()) {
			selected = 0;
		}
	}

	/** 构建分组：只保留真正发生冲突的按键；同时先按"按键"合并，避免重复显示 */
	private List<GroupEntry> buildGroups() {
		Minecraft mc = Minecraft.getInstance();
		// LinkedHashMap keeps first-seen key order, which is the order before any sort.
		Map<InputConstants.Key, GroupEntry> byKey = new LinkedHashMap<>();

		for (KeyMapping m : mc.options.keyMappings) {
			// Unbound mappings are skipped so they never form a group.
			if (m.isUnbound()) continue;
			byKey.computeIfAbsent(m.getKey(), GroupEntry::new).members.add(m);
		}

		List<GroupEntry> out = new ArrayList<>();
		for (GroupEntry e : byKey.values()) {
			// A key is conflicted only when two mappings share both the key and the modifier.
			// Example: Q with no modifier plus Shift+Q gives counts NONE:1, SHIFT:1, so Q is not
			// listed; a second unmodified Q mapping makes NONE 2 and the whole group, all members
			// included, is listed.
			Map<KeyModifier, Integer> counts = new EnumMap<>(KeyModifier.class);
			for (KeyMapping m : e.members) {
				counts.merge(m.getKeyModifier(), 1, Integer::sum);
			}
			boolean conflicted = false;
			for (int c : counts.values()) {
				if (c >= 2) {
					conflicted = true;
					break;
				}
			}
			if (conflicted) out.add(e);
		}
		return out;
	}

	/** 过滤 → 排序 → 重新定位选中项 */
	private void rebuild() {
		// GroupEntry keeps identity equality and the same instances live in allGroups, so indexOf
		// below finds the kept entry again; a null kept simply yields -1.
		GroupEntry kept = selected >= 0 && selected < groups.size() ? groups.get(selected) : null;
		groups.clear();
		for (GroupEntry e : allGroups) {
			// With the filter on, groups whose key name config does not report as enabled are
			// dropped.
			if (onlyEnabled && !config.isEnabled(e.key.getName())) continue;
			groups.add(e);
		}
		// Point selected at the kept group in the new list, so applySort keeps that key.
		selected = groups.indexOf(kept);
		applySort();
		// selected is -1 when the kept key was filtered out. That falls back to the first row, or
		// to -1 when nothing is left.
		if (selected < 0 || selected >= groups.size()) {
			selected = groups.isEmpty() ? -1 : 0;
			rightScroll = 0;
		}
	}

	private Component filterLabel() {
		return Component.translatable("keyradial.config.filter").copy()
				.append(": ")
				.append(Component.translatable(onlyEnabled ? "keyradial.config.filter.only" : "keyradial.config.filter.all"));
	}

	private Component sortLabel() {
		return Component.translatable("keyradial.config.sort").copy()
				.append(": ")
				.append(Component.translatable(sortMode.langKey));
	}

	/** 根据当前排序模式对 groups 重新排序，并尽量维持原选中项 */
	private void applySort() {
		// The selection is remembered by key rather than by index, because sorting moves entries.
		InputConstants.Key keep = selected >= 0 && selected < groups.size() ? groups.get(selected).key : null;

		switch (sortMode) {
			// Negating the size puts bigger groups first: a 4-member group precedes a 2-member
			// one, and ties fall back to key code, then display name.
			case CONFLICT_COUNT -> groups.sort(
					Comparator.comparingInt((GroupEntry e) -> -e.members.size())
							.thenComparingInt(this::keyCode)
							.thenComparing(e -> e.key.getDisplayName().getString())
			);
			case ASCII -> groups.sort(
					Comparator.comparingInt(this::keyCode)
							.thenComparing(e -> e.key.getDisplayName().getString())
			);
			case DEFAULT -> groups.sort(
					Comparator.comparingInt(this::defaultRank)
							.thenComparingInt(this::keyCode)
							.thenComparing(e -> e.key.getDisplayName().getString())
			);
		}

		// 排序后尽量维持原来选中的按键
		if (keep != null) {
			int idx = -1;
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).key.equals(keep)) { idx = i; break; }
			}
			selected = idx;
		}
		// Both lists return to the top on every sort, so a selected row may start out below the
		// visible rows.
		leftScroll = 0;
		rightScroll = 0;
	}

	/** 按键码：键盘键取实际值；其他类型加一个较大偏移，保证排在键盘键之后 */
	private int keyCode(GroupEntry e) {
		// Example: a keyboard key of value 65 sorts as 65, while a non-keyboard key of value 1
		// sorts as 100001.
		if (e.key.getType() == InputConstants.Type.KEYSYM) return e.key.getValue();
		return 100000 + e.key.getValue();
	}

	/** 默认排序优先级（数字越小越靠前）：特殊键 < 常规键 < WASD/Space */
	private int defaultRank(GroupEntry e) {
		// Non-keyboard keys share rank 1 with ordinary keys and then land after them through
		// keyCode. Example ordering: left shift (0), Q (1), a mouse button (1, larger code), W
		// (2).
		if (e.key.getType() != InputConstants.Type.KEYSYM) return 1;
		int v = e.key.getValue();
		if (isSpecialKey(v)) return 0;
		if (isWasdOrSpace(v)) return 2;
		return 1;
	}

	private static boolean isSpecialKey(int v) {
		return v == InputConstants.KEY_LCONTROL
				|| v == InputConstants.KEY_RCONTROL
				|| v == InputConstants.KEY_LALT
				|| v == InputConstants.KEY_RALT
				|| v == InputConstants.KEY_LSHIFT
				|| v == InputConstants.KEY_RSHIFT
				|| v == InputConstants.KEY_LWIN
				|| v == InputConstants.KEY_RWIN;
	}

	private static boolean isWasdOrSpace(int v) {
		return v == InputConstants.KEY_SPACE
				|| v == InputConstants.KEY_W
				|| v == InputConstants.KEY_A
				|| v == InputConstants.KEY_S
				|| v == InputConstants.KEY_D;
	}

	// ---- 布局 ----

	private int leftX() { return 20; }
	/**
	 * Both panels are width / 2 - 30 wide. With width 400 the left one spans 20 to 190 and the
	 * right one 210 to 380.
	 */
	private int leftW() { return width / 2 - 30; }
	private int rightX() { return width / 2 + 10; }
	private int rightW() { return width / 2 - 30; }
	private int panelH() { return height - PANEL_TOP - PANEL_BOTTOM; }

	private boolean inLeft(double mx, double my) {
		// Both edges are inclusive.
		return mx >= leftX() && mx <= leftX() + leftW() && my >= PANEL_TOP && my <= PANEL_TOP + panelH();
	}

	private boolean inRight(double mx, double my) {
		return mx >= rightX() && mx <= rightX() + rightW() && my >= PANEL_TOP && my <= PANEL_TOP + panelH();
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		if (button == 0) {
			// Widgets get the left click first; any other left click is then consumed, even one
			// outside both panels. Other mouse buttons take the default path.
			if (super.mouseClicked(mx, my, button)) return true;
			if (inLeft(mx, my)) {
				handleLeftClick(mx, my);
				return true;
			}
			if (inRight(mx, my)) {
				handleRightClick(mx, my);
				return true;
			}
			return true;
		}
		return super.mouseClicked(mx, my, button);
	}

	private void handleLeftClick(double mx, double my) {
		// rowAt does no upper bound check, so the index is range-checked here.
		int idx = rowAt(mx, my, leftScroll, groups.size(), leftY());
		if (idx < 0 || idx >= groups.size()) return;

		GroupEntry e = groups.get(idx);
		// 点击右侧区域：切换启用状态；否则：选中
		double toggleX = leftX() + leftW() - 58;
		if (mx >= toggleX) {
			config.setEnabled(e.key.getName(), !config.isEnabled(e.key.getName()));
			// Disabling a key while only enabled keys are shown has to drop its row, hence the
			// rebuild.
			if (onlyEnabled) rebuild(); // 切换后若过滤生效需要重建
		} else {
			selected = idx;
			rightScroll = 0;
		}
	}

	private void handleRightClick(double mx, double my) {
		if (selected < 0 || selected >= groups.size()) return;
		List<KeyMapping> members = groups.get(selected).members;
		int idx = rowAt(mx, my, rightScroll, members.size(), rightY());
		if (idx >= 0 && idx < members.size()) {
			// The member's mapping name is stored as the default for this key name; findDefault
			// reads it back.
			config.setDefaultKey(groups.get(selected).key.getName(), members.get(idx).getName());
		}
	}

	/** 按 Y 坐标换算行号（加上滚动偏移）；标题栏区域不对应任何行 */
	private int rowAt(double mx, double my, int scroll, int count, int baseY) {
		if (my < baseY) return -1;
		// Example: baseY 58, my 110 and scroll 2 give (110 - 58) / 24 = 2.16, truncated to 2, plus
		// 2 = row 4. Callers check the result against their list size.
		return (int) ((my - baseY) / ROW_HEIGHT) + scroll;
	}

	/**
	 * Both lists start below the panel header at 34 + 24 = 58.
	 */
	private int leftY() { return PANEL_TOP + HEADER_H; }
	private int rightY() { return PANEL_TOP + HEADER_H; }

	/** 可视行数（面板高 - 标题栏 - 底边空白） / 行高 */
	private int visibleRows() {
		// Example: height 240 gives panelH 240 - 34 - 56 = 150, then (150 - 24 - 4) / 24 = 5 rows;
		// the floor of 1 keeps tiny windows showing a row.
		return Math.max(1, (panelH() - HEADER_H - BOTTOM_MARGIN) / ROW_HEIGHT);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
		if (inLeft(mx, my)) {
			// scrollY is cast to int before multiplying, so one upward notch of 1.0 subtracts 3
			// rows.
			leftScroll = clampScroll(leftScroll - (int) scrollY * 3, groups.size());
			return true;
		}
		if (inRight(mx, my) && selected >= 0 && selected < groups.size()) {
			// The right list scrolls only while a valid group is selected, bounded by that group's
			// member count.
			rightScroll = clampScroll(rightScroll - (int) scrollY * 3, groups.get(selected).members.size());
			return true;
		}
		return super.mouseScrolled(mx, my, scrollX, scrollY);
	}

	private int clampScroll(int scroll, int count) {
		int visible = visibleRows();
		// Example: 12 rows with 5 visible give max 7, so a request of -3 becomes 0 and 10 becomes
		// 7.
		int max = Math.max(0, count - visible);
		return Math.max(0, Math.min(scroll, max));
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float partialTick) {
		super.render(g, mx, my, partialTick);
		g.drawCenteredString(font, title, width / 2, 10, COLOR_TEXT);

		// 左侧面板
		drawPanel(g, leftX(), PANEL_TOP, leftW(), panelH());
		// With the filter on the header shows shown/total, such as 3/8; otherwise only the total.
		g.drawString(font, Component.translatable("keyradial.config.intercepted").copy().append(" (" + (onlyEnabled ? groups.size() + "/" + allGroups.size() : String.valueOf(allGroups.size())) + ")"), leftX() + 6, PANEL_TOP + 6, COLOR_TEXT_DIM);
		if (groups.isEmpty()) {
			g.drawCenteredString(font, Component.translatable("keyradial.config.none"), leftX() + leftW() / 2, PANEL_TOP + 60, COLOR_TEXT_DIM);
		} else {
			renderGroupRows(g, mx, my);
		}

		// 右侧面板
		drawPanel(g, rightX(), PANEL_TOP, rightW(), panelH());
		g.drawString(font, Component.translatable("keyradial.config.members"), rightX() + 6, PANEL_TOP + 6, COLOR_TEXT_DIM);
		if (selected < 0 || selected >= groups.size()) {
			g.drawCenteredString(font, Component.translatable("keyradial.config.select_hint"), rightX() + rightW() / 2, PANEL_TOP + 60, COLOR_TEXT_DIM);
		} else {
			renderMemberRows(g, mx, my);
		}
	}

	private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
		// Fill first, then a one-pixel border whose far edges sit at x + w - 1 and y + h - 1 so it
		// stays inside the fill.
		g.fill(x, y, x + w, y + h, COLOR_PANEL);
		g.hLine(x, x + w - 1, y, 0xFF3A3A4A);
		g.hLine(x, x + w - 1, y + h - 1, 0xFF3A3A4A);
		g.vLine(x, y, y + h - 1, 0xFF3A3A4A);
		g.vLine(x + w - 1, y, y + h - 1, 0xFF3A3A4A);
	}

	private void renderGroupRows(GuiGraphics g, double mx, double my) {
		int x = leftX(), w = leftW(), y0 = leftY();
		int visible = visibleRows();

		// Only rows from leftScroll up to the visible count are drawn; subtracting leftScroll puts
		// the first of them at y0, matching rowAt.
		for (int i = leftScroll; i < Math.min(groups.size(), leftScroll + visible); i++) {
			int rowY = y0 + (i - leftScroll) * ROW_HEIGHT;
			GroupEntry e = groups.get(i);
			boolean hovered = inLeft(mx, my) && my >= rowY && my < rowY + ROW_HEIGHT;

			// Selection highlighting wins over hover.
			if (i == selected) {
				g.fill(x + 2, rowY, x + w - 2, rowY + ROW_HEIGHT - 2, COLOR_ROW_SELECTED);
			} else if (hovered) {
				g.fill(x + 2, rowY, x + w - 2, rowY + ROW_HEIGHT - 2, COLOR_ROW_HOVER);
			}

			String keyName = e.key.getDisplayName().getString();
			KeyMapping def = findDefault(e);
			String defaultName = def != null ? Component.translatable(def.getName()).getString() : "?";
			String line = keyName + " (" + e.members.size() + ")";

			g.drawString(font, line, x + 8, rowY + 7, COLOR_TEXT);
			// The default mapping's name is trimmed to 90 pixels and drawn from x + 92.
			g.drawString(font, font.plainSubstrByWidth(defaultName, 90), x + 92, rowY + 7, COLOR_TEXT_DIM);

			boolean enabled = config.isEnabled(e.key.getName());
			int toggleColor = enabled ? COLOR_GREEN : COLOR_RED;
			// Same offset as toggleX in handleLeftClick; the hit area and the drawn box must stay
			// aligned.
			int tx = x + w - 58;
			g.fill(tx, rowY + 5, tx + 50, rowY + 19, 0x66111111);
			g.hLine(tx, tx + 50, rowY + 5, 0xFF3A3A4A);
			g.hLine(tx, tx + 50, rowY + 19, 0xFF3A3A4A);
			g.vLine(tx, rowY + 5, rowY + 19, 0xFF3A3A4A);
			g.vLine(tx + 50, rowY + 5, rowY + 19, 0xFF3A3A4A);
			g.drawCenteredString(font, Component.translatable("keyradial.config.enabled").getString() + ":" + I18n.get(enabled ? "keyradial.config.enabled.on" : "keyradial.config.enabled.off"), tx + 25, rowY + 6, toggleColor);
		}
	}

	private void renderMemberRows(GuiGraphics g, double mx, double my) {
		int x = rightX(), w = rightW(), y0 = rightY();
		List<KeyMapping> members = groups.get(selected).members;
		KeyMapping def = findDefault(groups.get(selected));
		int visible = visibleRows();

		// Same windowing as the left list, using rightScroll and the selected group's members.
		for (int i = rightScroll; i < Math.min(members.size(), rightScroll + visible); i++) {
			int rowY = y0 + (i - rightScroll) * ROW_HEIGHT;
			KeyMapping m = members.get(i);
			// The default is findDefault's, so a missing or stale name highlights the first member.
			boolean isDefault = m == def;
			boolean hovered = inRight(mx, my) && my >= rowY && my < rowY + ROW_HEIGHT;

			if (isDefault) {
				g.fill(x + 2, rowY, x + w - 2, rowY + ROW_HEIGHT - 2, 0x66403A10);
			} else if (hovered) {
				g.fill(x + 2, rowY, x + w - 2, rowY + ROW_HEIGHT - 2, COLOR_ROW_HOVER);
			}

			String label = memberLabel(m).getString();
			// The label is trimmed to w - 130 so it ends before the default mark drawn at w - 100.
			g.drawString(font, font.plainSubstrByWidth(label, w - 130), x + 8, rowY + 7, isDefault ? COLOR_ACCENT : COLOR_TEXT);
			if (isDefault) {
				g.drawString(font, Component.translatable("keyradial.config.default_mark"), x + w - 100, rowY + 7, COLOR_ACCENT);
			}
		}
	}

	private KeyMapping findDefault(GroupEntry e) {
		// A stored name that matches a member wins; otherwise the first member is used. Groups
		// built by buildGroups hold at least two members, so null is returned only for an empty
		// group.
		String configured = config.getDefaultKey(e.key.getName());
		if (configured != null) {
			for (KeyMapping m : e.members) if (m.getName().equals(configured)) return m;
		}
		return e.members.isEmpty() ? null : e.members.get(0);
	}

	/** 组内动作显示名：若有修饰键，加上"修饰键+动作"形式的前缀 */
	private Component memberLabel(KeyMapping m) {
		Component name = Component.translatable(m.getName());
		// Mappings without one of these three modifiers fall to the default branch and show no
		// prefix.
		return switch (m.getKeyModifier()) {
			case SHIFT -> Component.literal(I18n.get("keyradial.mod.shift") + "+").append(name);
			case CONTROL -> Component.literal(I18n.get("keyradial.mod.ctrl") + "+").append(name);
			case ALT -> Component.literal(I18n.get("keyradial.mod.alt") + "+").append(name);
			default -> name;
		};
	}
}
