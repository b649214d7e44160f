/*
 * Draws a player's worn bodywear, wings and aura on the legacy player model. For each player the
 * main callback looks up what they wear and then runs bodywear, wings and aura in that order,
 * resetting the colour before and after. Bodywear meshes and textures are loaded once and cached
 * by catalogue id in static maps. A wing model is cached per id, and each player gets a Pose whose
 * display list is rebuilt on a timer. Aura emitters are kept per player and write quads into one
 * shared AuraMesh that is filled and drawn within the same call.
 */
package net.bravovan.legacy.cosmetics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06682593;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_19880201;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23527099;
import net.minecraft.unmapped.C_34859172;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_66554568;
import net.minecraft.unmapped.C_71827890;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_94760802;
import net.minecraft.unmapped.C_97645581;
import net.minecraft.unmapped.C_98888256;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.velo.client.cosmetics.aura.AuraEffects;
import net.bravovan.velo.client.cosmetics.render.MeshLod;
import net.bravovan.velo.client.cosmetics.wear.HelmetFit;
import net.bravovan.velo.client.cosmetics.wear.WearTint;
import net.bravovan.velo.client.cosmetics.wings.WingAnimator;
import net.bravovan.velo.client.cosmetics.wings.WingModel;
import net.bravovan.velo.client.cosmetics.wings.WingRigs;
import net.bravovan.velo.client.cosmetics.wings.WingsManager;
import net.bravovan.velo.client.emotes.EmoteProps;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Draws the player's bodywear, wings and aura on the legacy player model.
 *
 * <p>Bodywear and wings are recorded into GL11 display lists; the wing list is rebuilt at most
 * once per {@link #POSE_NANOS}. Aura particles are drawn in immediate mode.
 */
public final class LegacyCosmeticsLayer implements C_19880201<C_23527099> {

	/** Blocks per model pixel. */
	private static final float PX = 0.0625F;

	/** Minimum time between two rebuilds of a wing's display list. */
	private static final long POSE_NANOS = 13333333L;

	private final C_34859172 renderer;

	public LegacyCosmeticsLayer(C_34859172 renderer) {
		this.renderer = renderer;
	}

	@Override public boolean m_88635831() {
		return false;
	}

	@Override public void m_90564419(
		C_23527099 player,
		float limbSwing,
		float limbAmount,
		float tickDelta,
		float age,
		float headYaw,
		float headPitch,
		float scale
	) {
		// This return comes before the try block, so the finally colour reset does not run when it
		// is taken.
		if (player.m_69151229()) return;
		try {
			LegacyWorn worn = LegacyWorn.of(player);
			if (worn == null) return;

			// Start from an untinted colour.
			C_37925375.m_64365553(1, 1, 1, 1);

			bodywear(player, worn);
			wings(player, worn, tickDelta);
			aura(player, worn, tickDelta);
		} catch (Throwable t) {
			// putIfAbsent returns null only for the first Throwable of a given class name. Later
			// failures of the same class are dropped, even when their messages differ.
			if (REPORTED.putIfAbsent(t.getClass().getName(), Boolean.TRUE) == null) {
				VeloLegacy.LOGGER.warn("Velo cosmetics couldn't be drawn", t);
			}
		} finally {
			// Leave the colour untinted for whatever is drawn next.
			C_37925375.m_64365553(1, 1, 1, 1);
		}
	}

	/** Logged once per exception class, so a failure that repeats every frame doesn't fill the log. */
	private static final Map<String, Boolean> REPORTED = new HashMap<>();

	// -----------------------------------------------------------------------------------------
	// bodywear
	// -----------------------------------------------------------------------------------------

	/**
	 * Draws every worn piece of bodywear, each on the bone its catalogue entry names; an unknown
	 * bone name falls back to the head.
	 */
	private void bodywear(C_23527099 player, LegacyWorn worn) {
		if (worn.wear.isEmpty()) return;

		// The piece in the helmet slot decides how head items are fitted.
		HelmetFit.Kind helmet = headKind(player.f_29439708.f_52412003[3]);
		// Any non-null stack in slot 0 counts, whatever item it holds.
		boolean shod = player.f_29439708.f_52412003[0] != null;
		// The constant is the receiver of equals, so a null result from m_63406370 just means not
		// slim.
		boolean slim = "slim".equals(player.m_63406370());

		C_06682593 model = renderer.m_01101980();

		for (LegacyWorn.Item item : worn.wear) {
			// Catalogue keys carry the "wear_" prefix. Pieces with no entry, texture or lists are
			// skipped without a log line here.
			LegacyCatalog.Item entry = LegacyCatalog.item("wear_" + item.id());
			if (entry == null) continue;

			// A hiding helmet skips the pieces that would otherwise be moved around it.
			if (HelmetFit.hides(helmet) && HelmetFit.moves(entry.slot())) continue;

			// Feet pieces are skipped while boots are worn.
			if (shod && "feet".equals(entry.slot())) continue;

			C_22168528 texture = texture(entry, item.color());
			Lists lists = meshes(entry);
			if (texture == null || lists == null) continue;

			Minecraft.m_20213497().m_65924382().m_69671809(texture);

			// A mirrored piece is drawn a second time on its mirror bone.
			int sides = entry.mirrorBone() != null ? 2 : 1;
			for (int side = 0; side < sides; side++) {
				// Side 0 uses the entry's bone, or "head" when it is null. Side 1 always uses
				// mirrorBone, which is non-null whenever sides is 2.
				String bone = side == 0 ? (entry.bone() == null ? "head" : entry.bone()) : entry.mirrorBone();
				// Unknown names, including "head" itself, land on f_82157217.
				C_94760802 part = switch (bone) {
					case "body" -> model.f_07735729;
					case "rightArm" -> model.f_05228680;
					case "leftArm" -> model.f_24290848;
					case "rightLeg" -> model.f_61082756;
					case "leftLeg" -> model.f_06162269;
					default -> model.f_82157217;
				};

				// Slim arms use the squeezed lists.
				boolean isSlimBone = bone.endsWith("Arm");
				// Example: a slim player with a piece on "leftArm" draws lists.slim on side 0 and
				// lists.slimMirrored on side 1. A non-slim player always gets full or mirrored.
				int list = side == 0
					? (slim && isSlimBone ? lists.slim : lists.full)
					: (slim && isSlimBone ? lists.slimMirrored : lists.mirrored);

				C_37925375.m_55305366();
				if (player.m_40164672()) C_37925375.m_36201038(0.0F, 0.2F, 0.0F);

				part.m_33570678(PX);

				// Item offsets are in 1/64ths of a block, applied after the bone transform.
				if (item.offset() != 0 || item.depth() != 0) {
					// Example: offset 8 and depth 4 give a shift of 0.125 on y and -0.0625 on z.
					C_37925375.m_36201038(0.0F, item.offset() / 64.0F, -item.depth() / 64.0F);
				}

				// Pieces that move with a helmet are refitted to its shell.
				float[] fit = helmet != null && HelmetFit.moves(entry.slot()) ? HelmetFit.transform(entry.slot(), HelmetFit.shell(helmet)) : null;
				if (fit != null) {
					C_37925375.m_36201038(fit[0], fit[1], fit[2]);
					C_37925375.m_77345436(fit[3], fit[4], fit[5]);
				}

				C_37925375.m_77345436(PX, PX, PX);

				C_37925375.m_64123799();
				C_37925375.m_96682108();
				C_37925375.m_52628043(list);
				C_37925375.m_15324905();
				C_37925375.m_23590488();
			}
		}
	}

	/**
	 * What kind of piece the helmet slot holds, read from its item, or null if the slot is empty.
	 */
	private static HelmetFit.Kind headKind(C_88708284 stack) {
		// A null stack or a stack with no item both give null, so nothing is refitted.
		if (stack == null || stack.m_23235460() == null) return null;
		if (stack.m_23235460() instanceof C_97645581) return HelmetFit.Kind.ARMOR;
		Object id = C_98888256.f_01608225.m_55287479(stack.m_23235460());
		// Keeps the text after the first colon. Example: "minecraft:skull" gives "skull". With no
		// colon, indexOf is -1, so the whole string is kept.
		String path = id == null ? "" : id.toString().substring(id.toString().indexOf(':') + 1);
		// The second argument is true for C_71827890 items or a path of exactly "skull".
		return HelmetFit.kind(path, stack.m_23235460() instanceof C_71827890 || "skull".equals(path));
	}

	/**
	 * Display lists per catalogue id, recorded once and never re-recorded.
	 */
	private static final Map<String, Lists> MESHES = new HashMap<>();

	/**
	 * The display lists of one piece: its mesh and its mirrored mesh, each also in a squeezed form
	 * for slim arms.
	 */
	private record Lists(int full, int mirrored, int slim, int slimMirrored) {}

	/**
	 * Records every display list a piece needs, once. A piece whose file fails to load is cached
	 * as empty lists, so it is only logged once.
	 */
	private static Lists meshes(LegacyCatalog.Item entry) {
		Lists known = MESHES.get(entry.id());
		if (known != null) return known;

		// A mirrored piece needs a second "mesh_l" file. When either required file is missing,
		// null is returned uncached, so the lookup repeats on every call.
		Path mesh = LegacyCatalog.file(entry.files().get("mesh"));
		Path mirrorMesh = entry.mirrorBone() == null ? null : LegacyCatalog.file(entry.files().get("mesh_l"));
		if (mesh == null || (entry.mirrorBone() != null && mirrorMesh == null)) return null;
		try {
			var m = read(mesh);
			var c = mirrorMesh == null ? null : read(mirrorMesh);

			// The edge a slim arm is squeezed towards: outward on either arm, none elsewhere.
			float side = "rightArm".equals(entry.bone()) ? 1 : "leftArm".equals(entry.bone()) ? -1 : 0;
			float mirrorSide = "rightArm".equals(entry.mirrorBone()) ? 1 : "leftArm".equals(entry.mirrorBone()) ? -1 : 0;
			// Non-arm pieces still get a separate unsqueezed slim list. Unmirrored pieces leave
			// both mirrored slots at 0.
			var lists = new Lists(
				compile(m, 0),
				c == null ? 0 : compile(c, 0),
				side == 0 ? compile(m, 0) : compile(m, side),
				c == null ? 0 : compile(c, mirrorSide)
			);
			MESHES.put(entry.id(), lists);
			return lists;
		} catch (Exception e) {
			VeloLegacy.LOGGER.warn("Couldn't load bodywear {}", entry.id(), e);
			MESHES.put(entry.id(), new Lists(0, 0, 0, 0));
			return null;
		}
	}

	/** Reads a mesh, simplifying it when it has more than 6000 triangles. */
	private static EmoteProps.Mesh read(Path file) throws IOException {
		try (var in = Files.newInputStream(file)) {
			var m = EmoteProps.read(in);
			// triangles() holds three indices per triangle. Example: 18003 indices make 6001
			// triangles, so the mesh is simplified to 6000.
			return m.triangles().length / 3 > 6000 ? MeshLod.simplify(m, 6000) : m;
		}
	}

	/**
	 * Interleaved {@code x y z nx ny nz u v} -> a display list. A non-zero squeeze pulls every x
	 * towards that edge by a quarter, to fit the slim arms.
	 */
	private static int compile(EmoteProps.Mesh mesh, float squeeze) {
		float[] vertices = mesh.vertices();
		int list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
		GL11.glBegin(GL11.GL_TRIANGLES);
		// Each index selects an 8-float vertex. Example: index 2 reads floats 16 to 23.
		for (int i : mesh.triangles()) {
			float x = vertices[i * 8];
			// Example with squeeze 1: x = 0.5 becomes 1 + (0.5 - 1) * 0.75 = 0.625, a quarter
			// closer to the edge.
			if (squeeze != 0) x = squeeze + (x - squeeze) * 0.75F;
			GL11.glNormal3f(vertices[i * 8 + 3], vertices[i * 8 + 4], vertices[i * 8 + 5]);
			GL11.glTexCoord2f(vertices[i * 8 + 6], vertices[i * 8 + 7]);
			GL11.glVertex3f(x, vertices[i * 8 + 1], vertices[i * 8 + 2]);
		}
		GL11.glEnd();
		GL11.glEndList();
		return list;
	}

	/**
	 * A piece's texture, tinted through its mask when it has one and the colour is valid. Cached
	 * per piece and colour.
	 */
	private static C_22168528 texture(LegacyCatalog.Item entry, int color) {
		// dyed is 0 when there is no mask or the colour fails WearTint.valid. All such calls then
		// share one cache key per piece, for example "hat:0".
		int dyed = entry.files().containsKey("mask") && WearTint.valid(color) ? color : 0;
		String key = entry.id() + ":" + dyed;
		C_22168528 known = TEXTURES.get(key);
		if (known != null) return known;

		Path file = LegacyCatalog.file(entry.files().get("texture"));
		// Only positive dyed values load and apply the mask.
		Path mask = dyed > 0 ? LegacyCatalog.file(entry.files().get("mask")) : null;
		if (file == null || (dyed > 0 && mask == null)) return null;
		try {
			BufferedImage image = ImageIO.read(file.toFile());
			if (dyed > 0) {
				BufferedImage m = ImageIO.read(mask.toFile());
				int w = image.getWidth();
				int h = image.getHeight();
				int[] skin = image.getRGB(0, 0, w, h, null, 0, w);
				// The mask's red channel is the tint amount, sampled at the texture's size.
				int[] alpha = new int[w * h];
				// Nearest-neighbour sampling by scaling the coordinates. Example: a 64-wide
				// texture with a 32-wide mask reads mask column x * 32 / 64, which is x / 2.
				for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) alpha[y * w + x] = m.getRGB(x * m.getWidth() / w, y * m.getHeight() / h) >> 16 & 0xFF;
				WearTint.colorize(skin, alpha, WearTint.rgb(dyed));
				BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				out.setRGB(0, 0, w, h, skin, 0, w);
				image = out;
			}
			// The handle is cached under key only on success. A failed load returns null and is
			// retried and logged on each call.
			C_22168528 handle = Minecraft.m_20213497().m_65924382().m_87114534("velo_cosmetic", new C_66554568(image));
			TEXTURES.put(key, handle);
			return handle;
		} catch (Exception e) {
			VeloLegacy.LOGGER.warn("Couldn't load cosmetic texture {}", entry.id(), e);
			return null;
		}
	}

	private static final Map<String, C_22168528> TEXTURES = new HashMap<>();

	// -----------------------------------------------------------------------------------------
	// wings
	// -----------------------------------------------------------------------------------------

	/**
	 * One player's wings: the deformed mesh of the last pose, and the display list it was compiled
	 * into.
	 */
	private static final class Pose {
		WingModel model;
		/**
		 * One deformed vertex array per wing half, six floats per vertex, as returned by
		 * WingAnimator.deform.
		 */
		float[][] scratch;
		/**
		 * System.nanoTime of the last rebuild. It starts at 0, so the first call always rebuilds.
		 */
		long nanos;
		/**
		 * 0 until the first rebuild generates a list id, which is then reused.
		 */
		int list;
	}

	private static final Map<String, WingModel> WING_MODELS = new HashMap<>();
	private static final Map<Integer, Pose> POSES = new HashMap<>();

	private void wings(C_23527099 player, LegacyWorn worn, float tickDelta) {
		if (worn.wings == null) return;

		LegacyCatalog.Item entry = LegacyCatalog.item("wings_" + worn.wings.id());
		if (entry == null) return;

		Path mesh = LegacyCatalog.file(entry.files().get("mesh"));
		C_22168528 texture = texture(entry, 0);
		if (mesh == null || texture == null) return;

		// A null or unrecognised style falls back to FEATHERED.
		WingsManager.Style style = switch (entry.style() == null ? "" : entry.style()) {
			case "bat" -> WingsManager.Style.BAT;
			case "crystal" -> WingsManager.Style.CRYSTAL;
			case "tentacle" -> WingsManager.Style.TENTACLE;
			default -> WingsManager.Style.FEATHERED;
		};

		WingModel model = WING_MODELS.get(entry.id());
		if (model == null) {
			try (var in = Files.newInputStream(mesh)) {
				// The model is cached per catalogue id with its rig already attached. Only the
				// TENTACLE style sets the boolean passed to withRig.
				model = WingModel.read(in, worn.wings.id(), entry.scale()).withRig(worn.wings.id(), entry.scale(), style == WingsManager.Style.TENTACLE, null);
				WING_MODELS.put(entry.id(), model);
			} catch (Exception e) {
				VeloLegacy.LOGGER.warn("Couldn't load wings {}", entry.id(), e);
				return;
			}
		}

		// Poses are kept per player key and hold that player's list across frames. As with the
		// emitters, once more than 128 exist they are all dropped, their lists deleted.
		if (POSES.size() > 128 && !POSES.containsKey(player.m_27036738())) {
			for (Pose old : POSES.values()) if (old.list != 0) GL11.glDeleteLists(old.list, 1);
			POSES.clear();
		}
		Pose pose = POSES.computeIfAbsent(player.m_27036738(), k -> new Pose());
		long now = System.nanoTime();

		// Rebuilds when the cached model has changed or at least POSE_NANOS (about 13.3 ms) has
		// passed since the last rebuild. This allows roughly 75 rebuilds a second per player.
		if (pose.model != model || now - pose.nanos >= POSE_NANOS) {
			double dx = player.f_78826675 - player.f_59999765;
			double dz = player.f_97691941 - player.f_88346412;

			// The first value is the horizontal distance between the two positions. Example: dx 3
			// and dz 4 give 5. The second value is the difference between the two y fields.
			WingAnimator.Motion motion = new WingAnimator.Motion(Math.sqrt(dx * dx + dz * dz), player.f_31030949 - player.f_90348373, player.f_47825615, false, player.f_77844715.f_86452611, player.m_40164672(), player.m_26067036() && !player.f_47825615);

			WingAnimator.Pose animated = WingAnimator.pose(player.m_27036738(), motion, style, worn.wings.settings(), worn.wings.id());

			// The scratch buffers are reused while the model stays the same.
			pose.scratch = WingAnimator.deform(model, animated, worn.wings.settings(), entry.offsetY(), pose.model == model ? pose.scratch : null);
			pose.model = model;
			pose.nanos = now;

			if (pose.list == 0) pose.list = GL11.glGenLists(1);
			// GL_COMPILE replaces the list's previous contents in place.
			GL11.glNewList(pose.list, GL11.GL_COMPILE);
			GL11.glBegin(GL11.GL_TRIANGLES);
			for (int h = 0; h < model.halves.length; h++) {
				WingModel.Half half = model.halves[h];
				float[] d = pose.scratch[h];
				for (int i : half.triangles) {
					// Deformed vertices are x y z nx ny nz.
					int v = i * 6;
					GL11.glNormal3f(d[v + 3], d[v + 4], d[v + 5]);
					// UVs are two floats per vertex, so they are indexed by i * 2 while positions
					// use i * 6.
					GL11.glTexCoord2f(half.uv[i * 2], half.uv[i * 2 + 1]);
					GL11.glVertex3f(d[v], d[v + 1], d[v + 2]);
				}
			}
			GL11.glEnd();
			GL11.glEndList();
		}

		// -1 when the wings can't be recoloured.
		int tint = WingRigs.recolorable(worn.wings.id()) ? WingRigs.tint(worn.wings.settings().color(), now / 1_000_000_000.0F) : -1;

		Minecraft.m_20213497().m_65924382().m_69671809(texture);

		C_37925375.m_55305366();

		// The wings ride the body part.
		if (player.m_40164672()) C_37925375.m_36201038(0, 0.2F, 0);
		renderer.m_01101980().f_07735729.m_33570678(PX);
		// Unpacks RGB from the packed int. Example: 0xFF8000 gives 1.0, about 0.5 and 0.0.
		if (tint >= 0) C_37925375.m_64365553((tint >> 16 & 0xFF) / 255.0F, (tint >> 8 & 0xFF) / 255.0F, (tint & 0xFF) / 255.0F, 1);

		C_37925375.m_96682108();
		C_37925375.m_52628043(pose.list);
		C_37925375.m_15324905();
		// Resets the tint before the pop, so the rest of the model is drawn untinted.
		C_37925375.m_64365553(1, 1, 1, 1);
		C_37925375.m_23590488();
	}

	// -----------------------------------------------------------------------------------------
	// aura
	// -----------------------------------------------------------------------------------------

	private static final C_22168528 ATLAS = new C_22168528("velo-client", "textures/cosmetics/aura/atlas.png");
	/**
	 * Emitters per player key, replaced when the worn aura's kind changes.
	 */
	private static final Map<Integer, AuraEffects.Emitter> EMITTERS = new HashMap<>();
	/**
	 * One buffer shared by all players, emptied and refilled on each aura call.
	 */
	private static final AuraMesh MESH = new AuraMesh();
	/**
	 * Reused between calls to hold the 16 floats of the matrix read below.
	 */
	private static final FloatBuffer MODEL_VIEW = BufferUtils.createFloatBuffer(16);

	private void aura(C_23527099 player, LegacyWorn worn, float tickDelta) {
		if (worn.aura == null) return;

		AuraEffects.Kind kind = AuraEffects.kind(worn.aura.id());
		if (kind == null) return;

		AuraEffects.Emitter emitter = EMITTERS.get(player.m_27036738());
		if (emitter == null || emitter.kind() != kind) {
			// Once more than 128 emitters exist, the whole map is dropped, and every player's
			// emitter starts over.
			if (EMITTERS.size() > 128) EMITTERS.clear();
			emitter = new AuraEffects.Emitter(kind);
			EMITTERS.put(player.m_27036738(), emitter);
		}

		// The player's position, interpolated for this frame.
		double x = player.f_59999765 + (player.f_78826675 - player.f_59999765) * tickDelta;
		double y = player.f_90348373 + (player.f_31030949 - player.f_90348373) * tickDelta;
		double z = player.f_88346412 + (player.f_97691941 - player.f_88346412) * tickDelta;

		C_42232651 camera = Minecraft.m_20213497().m_67314413();
		// The yaw step goes through wrap so it takes the short way round. Example: from 170 to
		// -170 the step is -340, which wraps to 20, so tickDelta 0.5 gives 180.
		float bodyYaw = player.f_14416847 + wrap(player.f_21972499 - player.f_14416847) * tickDelta;

		MESH.size = 0;
		// Horizontal direction from the player towards the camera.
		if (camera != null) {
			double dx = camera.f_78826675 - x;
			double dz = camera.f_97691941 - z;
			double xz = Math.sqrt(dx * dx + dz * dz);
			// When the camera is almost directly above or below, the previous faceX and faceZ are
			// kept.
			if (xz > 1.0E-3) {
				MESH.faceX = (float) (dx / xz);
				MESH.faceZ = (float) (dz / xz);
			}
		}

		C_37925375.m_55305366();
		C_37925375.m_36201038(0.0F, 1.501F, 0.0F);
		C_37925375.m_51248307(180.0F - bodyYaw, 0, 1, 0);
		C_37925375.m_77345436(-1, -1, 1);

		// The camera position in this local frame, recovered from the model-view matrix.
		MODEL_VIEW.clear();
		// Read after the transforms above, so the result describes this local frame.
		GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MODEL_VIEW);
		for (int axis = 0; axis < 3; axis++) {
			float ax = MODEL_VIEW.get(axis * 4), ay = MODEL_VIEW.get(axis * 4 + 1), az = MODEL_VIEW.get(axis * 4 + 2);
			float norm = ax * ax + ay * ay + az * az;
			// A degenerate axis yields 0.
			float dot = norm < 1.0E-6F ? 0 : -(ax * MODEL_VIEW.get(12) + ay * MODEL_VIEW.get(13) + az * MODEL_VIEW.get(14)) / norm;
			if (axis == 0) MESH.camX = dot;
			else if (axis == 1) MESH.camY = dot;
			else MESH.camZ = dot;
		}

		emitter.ground(0);

		// The emitter is timed by System.nanoTime, not by the renderer's arguments.
		float dt = emitter.tick(System.nanoTime());
		emitter.update(dt, worn.aura.settings(), x, y, z);
		emitter.draw(worn.aura.settings(), x, y, z, MESH);

		// All GL state changes are skipped when the emitter produced no vertices.
		if (MESH.size != 0) {
			Minecraft.m_20213497().m_65924382().m_69671809(ATLAS);
			C_37925375.m_04437956();
			C_37925375.m_94088189();
			C_37925375.m_12614319(770, 771);
			C_37925375.m_65380947(GL11.GL_GREATER, 0.003F);

			C_37925375.m_94091499(false);
			C_37925375.m_96682108();

			// Full brightness.
			C_16155876.m_37892106(C_16155876.f_37399854, 240, 240);

			// Vertices are x y z u v and a packed ARGB colour, six floats each.
			GL11.glBegin(GL11.GL_QUADS);
			float[] da = MESH.data;
			// Example: a packed value of 0x80FF0000 gives red 1, green 0, blue 0 and alpha
			// 128/255, about 0.5. The unsigned shift keeps alpha positive.
			for (int i = 0; i < MESH.size; i += 6) {
				int argb = Float.floatToRawIntBits(da[i + 5]);
				GL11.glColor4f((argb >> 16 & 0xFF) / 255.0F, (argb >> 8 & 0xFF) / 255.0F, (argb & 0xFF) / 255.0F, (argb >>> 24) / 255.0F);
				GL11.glTexCoord2f(da[i + 3], da[i + 4]);
				GL11.glVertex3f(da[i], da[i + 1], da[i + 2]);
			}
			GL11.glEnd();

			C_37925375.m_64365553(1, 1, 1, 1);
			// The loop set the colour with GL11 directly, so it is reset both through C_37925375
			// and through GL11.
			GL11.glColor4f(1, 1, 1, 1);
			C_37925375.m_15324905();
			C_37925375.m_94091499(true);
			// Sets the alpha test back to GL_GREATER 0.1 after the 0.003 threshold used for the
			// particles.
			C_37925375.m_65380947(GL11.GL_GREATER, 0.1F);
			C_37925375.m_72824863();
			C_37925375.m_58735801();
		}

		C_37925375.m_23590488();
	}

	/** Wraps an angle in degrees into [-180, 180). */
	private static float wrap(float degrees) {
		// The remainder keeps the sign of the input. Example: 350 becomes -10, and -190 becomes
		// 170.
		float d = degrees % 360.0f;
		return d >= 180.0f ? d - 360.0f : d < -180.0f ? d + 360.0f : d;
	}
}
