// Part of the stand-in for the short-video SDK, which no registry serves: the picture of the
// stand-in camera as a valid H.264 (constrained baseline) stream. Every frame is a flat mid-grey:
// IDR frames code each macroblock as Intra 16x16 DC prediction with no residual, the frames in
// between skip every macroblock. A sync frame starts every GOP_SECONDS.
package com.qiniu.pili.droid.shortvideo;

import java.io.ByteArrayOutputStream;

final class StandInAvc {
    private static final int GOP_SECONDS = 5;
    /** log2_max_frame_num_minus4 = 0: frame_num has 4 bits. */
    private static final int FRAME_NUM_BITS = 4;

    final int width;
    final int height;
    final int fps;
    final int gop;
    final byte[] sps;
    final byte[] pps;
    private final int mbWidth;
    private final int mbHeight;
    private final byte[][] idrFrames = new byte[2][];
    private final byte[][] pFrames = new byte[1 << FRAME_NUM_BITS][];

    StandInAvc(int width, int height, int fps) {
        this.width = Math.max(16, width & ~1);
        this.height = Math.max(16, height & ~1);
        this.fps = Math.max(1, fps);
        this.gop = this.fps * GOP_SECONDS;
        this.mbWidth = (this.width + 15) / 16;
        this.mbHeight = (this.height + 15) / 16;
        this.sps = buildSps();
        this.pps = buildPps();
    }

    boolean isSync(int index) {
        return index % gop == 0;
    }

    /** The NAL unit of frame {@code index} (decoding order), without start code or length. */
    byte[] frame(int index) {
        int inGop = index % gop;
        if (inGop == 0) {
            int idrId = (index / gop) & 1;
            if (idrFrames[idrId] == null) idrFrames[idrId] = buildIdr(idrId);
            return idrFrames[idrId];
        }
        int frameNum = inGop % (1 << FRAME_NUM_BITS);
        if (pFrames[frameNum] == null) pFrames[frameNum] = buildSkipFrame(frameNum);
        return pFrames[frameNum];
    }

    /** The avc1 sample entry (with its avcC) for an MP4 track. */
    byte[] sampleEntry() {
        ByteArrayOutputStream avcc = new ByteArrayOutputStream();
        avcc.write(1);
        avcc.write(sps[1]);
        avcc.write(sps[2]);
        avcc.write(sps[3]);
        avcc.write(0xFF); // 4-byte NAL lengths
        avcc.write(0xE1); // one SPS
        avcc.write((sps.length >> 8) & 0xFF);
        avcc.write(sps.length & 0xFF);
        avcc.write(sps, 0, sps.length);
        avcc.write(1); // one PPS
        avcc.write((pps.length >> 8) & 0xFF);
        avcc.write(pps.length & 0xFF);
        avcc.write(pps, 0, pps.length);

        StandInMp4.Out e = new StandInMp4.Out();
        e.zeros(6);
        e.u16(1); // data_reference_index
        e.zeros(16);
        e.u16(width);
        e.u16(height);
        e.u32(0x00480000); // 72 dpi
        e.u32(0x00480000);
        e.u32(0);
        e.u16(1); // frame_count
        e.zeros(32); // compressorname
        e.u16(0x0018);
        e.u16(0xFFFF);
        e.bytes(StandInMp4.box("avcC", avcc.toByteArray()));
        return StandInMp4.box("avc1", e.toByteArray());
    }

    // ------------------------------------------------------------------------------------------

    private int levelIdc() {
        long mbs = (long) mbWidth * mbHeight;
        long rate = mbs * fps;
        if (mbs <= 1620 && rate <= 40500) return 30;
        if (mbs <= 3600 && rate <= 108000) return 31;
        if (mbs <= 5120 && rate <= 216000) return 32;
        if (mbs <= 8192 && rate <= 245760) return 40;
        if (mbs <= 8704 && rate <= 522240) return 42;
        return 51;
    }

    private byte[] buildSps() {
        StandInBits b = new StandInBits();
        b.u(8, 66);          // profile_idc: baseline
        b.u(8, 0xC0);        // constraint_set0 and constraint_set1: constrained baseline
        b.u(8, levelIdc());
        b.ue(0);             // seq_parameter_set_id
        b.ue(FRAME_NUM_BITS - 4);
        b.ue(2);             // pic_order_cnt_type 2: output order is decoding order
        b.ue(1);             // max_num_ref_frames
        b.u(1, 0);           // gaps_in_frame_num_value_allowed_flag
        b.ue(mbWidth - 1);
        b.ue(mbHeight - 1);
        b.u(1, 1);           // frame_mbs_only_flag
        b.u(1, 1);           // direct_8x8_inference_flag
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        if (cropRight != 0 || cropBottom != 0) {
            b.u(1, 1);
            b.ue(0);
            b.ue(cropRight);
            b.ue(0);
            b.ue(cropBottom);
        } else {
            b.u(1, 0);
        }
        b.u(1, 0);           // vui_parameters_present_flag
        b.trailing();
        return nal(0x67, b.toByteArray());
    }

    private byte[] buildPps() {
        StandInBits b = new StandInBits();
        b.ue(0);             // pic_parameter_set_id
        b.ue(0);             // seq_parameter_set_id
        b.u(1, 0);           // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);           // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);             // num_slice_groups_minus1
        b.ue(0);             // num_ref_idx_l0_default_active_minus1
        b.ue(0);             // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);           // weighted_pred_flag
        b.u(2, 0);           // weighted_bipred_idc
        b.se(0);             // pic_init_qp_minus26
        b.se(0);             // pic_init_qs_minus26
        b.se(0);             // chroma_qp_index_offset
        b.u(1, 0);           // deblocking_filter_control_present_flag
        b.u(1, 0);           // constrained_intra_pred_flag
        b.u(1, 0);           // redundant_pic_cnt_present_flag
        b.trailing();
        return nal(0x68, b.toByteArray());
    }

    private byte[] buildIdr(int idrPicId) {
        StandInBits b = new StandInBits();
        b.ue(0);             // first_mb_in_slice
        b.ue(7);             // slice_type: I (all slices)
        b.ue(0);             // pic_parameter_set_id
        b.u(FRAME_NUM_BITS, 0);
        b.ue(idrPicId);
        b.u(1, 0);           // no_output_of_prior_pics_flag
        b.u(1, 0);           // long_term_reference_flag
        b.se(0);             // slice_qp_delta
        int mbs = mbWidth * mbHeight;
        for (int i = 0; i < mbs; i++) {
            b.ue(3);         // mb_type I_16x16_2_0_0: DC prediction, no coded residual
            b.ue(0);         // intra_chroma_pred_mode: DC
            b.se(0);         // mb_qp_delta
            b.u(1, 1);       // Intra16x16DCLevel coeff_token: no coefficients
        }
        b.trailing();
        return nal(0x65, b.toByteArray());
    }

    private byte[] buildSkipFrame(int frameNum) {
        StandInBits b = new StandInBits();
        b.ue(0);             // first_mb_in_slice
        b.ue(5);             // slice_type: P (all slices)
        b.ue(0);             // pic_parameter_set_id
        b.u(FRAME_NUM_BITS, frameNum);
        b.u(1, 0);           // num_ref_idx_active_override_flag
        b.u(1, 0);           // ref_pic_list_modification_flag_l0
        b.u(1, 0);           // adaptive_ref_pic_marking_mode_flag
        b.se(0);             // slice_qp_delta
        b.ue(mbWidth * mbHeight); // mb_skip_run: every macroblock
        b.trailing();
        return nal(0x41, b.toByteArray());
    }

    /** NAL header plus the RBSP with emulation prevention bytes. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 8);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xFF;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }
}
