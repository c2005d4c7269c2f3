-- Database asset: prepare.sh runs `sqlite3 target/assets/situation_karesi.db < this file`.
-- Characters: a, b and y (y: ad character, no downloads). purchase_type: 0 store, 1/4 share,
-- 2 review, 3 link check, 100/110 other app, 996 coins only, 997 bundle, -1/998 free.
-- enabled / shop_visible: 0 = on. already_open: 0 = open from the start.

CREATE TABLE addon_category (
  addon_type TEXT, category TEXT, category_index INTEGER, actor TEXT, page INTEGER);

INSERT INTO addon_category VALUES
  ('a', '幼なじみ彼氏', 0, '青木 悠', 0),
  ('b', '先輩彼氏', 1, '石川 蓮', 0),
  ('y', 'ドラマCD彼氏', 2, '上田 湊', 1);

CREATE TABLE addon (
  addon_index INTEGER, addon_type TEXT, total_index INTEGER, addon_code TEXT,
  purchase_type INTEGER, enabled INTEGER, shop_visible INTEGER,
  title TEXT, description TEXT, short_title TEXT, voice_name TEXT, icon TEXT, album_icon TEXT,
  app_url TEXT, data_url TEXT, ios TEXT, android TEXT);

INSERT INTO addon VALUES
  (0, 'a', 0, NULL, -1, 0, 1, '通常モード', '最初から聴けるボイス', '通常モード', 'a_0_01', 'a_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (1, 'a', 1, 'a1', 0, 0, 0, '甘えモード', '甘えたボイスパック', '甘えモード', 'a_1_01', 'a_shop_icon.png', NULL, NULL, 'data/situation_a/sample/a_1_01.zip', 'ios_a1', 'a1'),
  (2, 'a', 2, 'a2', 1, 0, 0, '照れモード', 'シェアで解放', '照れモード', 'a_2_01', 'a_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (3, 'a', 3, 'a3', 2, 0, 0, '本気モード', 'レビューで解放', '本気モード', 'a_3_01', 'a_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (4, 'a', 4, 'a4', 996, 0, 0, '秘密モード', 'コインで交換', '秘密モード', 'a_4_01', 'a_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (5, 'a', NULL, 'a5', 997, 0, 0, 'コンプリート', '全パック購入で解放', 'コンプリート', NULL, 'a_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (0, 'b', 0, 'b0', 998, 0, 1, '通常モード', '最初から聴けるボイス', '通常モード', 'b_0_01', 'b_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (1, 'b', 1, 'b1', 0, 0, 0, '放課後モード', '放課後のボイスパック', '放課後モード', 'b_1_01', 'b_shop_icon.png', NULL, NULL, NULL, 'ios_b1', 'b1'),
  (2, 'b', 2, 'b2', 0, 0, 0, '部活モード', '部活のボイスパック', '部活モード', 'b_2_01', 'b_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (3, 'b', 3, 'b3', 3, 0, 0, '休日モード', 'ページを見て解放', '休日モード', 'b_3_01', 'b_shop_icon.png', NULL, 'https://support.example/check.html', NULL, NULL, NULL),
  (4, 'b', 4, 'b4', 100, 0, 0, '夜モード', '連携アプリで解放', '夜モード', 'b_4_01', 'b_shop_icon.png', NULL, 'market://details?id=com.example.otherapp', NULL, NULL, NULL),
  (5, 'b', NULL, 'b5', 997, 0, 0, 'コンプリート', '全パック購入で解放', 'コンプリート', NULL, 'b_shop_icon.png', NULL, NULL, NULL, NULL, NULL),
  (0, 'y', 0, NULL, -1, 0, 1, 'トラック1', '最初から聴けるボイス', 'トラック1', 'y_0_01', 'y_shop_icon.png', 'y_chara.png', NULL, NULL, NULL, NULL),
  (1, 'y', 1, 'y1', 110, 0, 0, 'トラック2', '連携アプリで解放', 'トラック2', 'y_1_01', 'y_shop_icon.png', 'y_chara.png', 'market://details?id=com.example.otherapp', NULL, NULL, NULL),
  (2, 'y', 2, 'y2', 4, 0, 0, 'トラック3', 'シェアで解放', 'トラック3', 'y_2_01', 'y_shop_icon.png', 'y_chara.png', NULL, NULL, NULL, NULL);

CREATE TABLE voice_collection_a (
  voice TEXT, serifu TEXT, english TEXT, category_index INTEGER, total_index INTEGER,
  addon_index INTEGER, addon_type TEXT, folder TEXT, already_open INTEGER,
  face INTEGER, base_face INTEGER, data_url TEXT);
CREATE TABLE voice_collection_b AS SELECT * FROM voice_collection_a WHERE 0;
CREATE TABLE voice_collection_y AS SELECT * FROM voice_collection_a WHERE 0;

INSERT INTO voice_collection_a VALUES
  ('a_0_01', 'おはよう。今日も一緒に行こう', 'Morning. Let''s go together today.', 0, 0, 0, 'a', 'voice_a_0', 0, 5, 0, 'data/situation_a/voice_a_0.zip'),
  ('a_0_02', '遅いよ、待ってたんだから', 'You''re late, I was waiting.', 1, 0, 0, 'a', 'voice_a_0', 0, 6, 0, 'data/situation_a/voice_a_0.zip'),
  ('a_0_03', '…なんでもない。行こ', '...Nothing. Let''s go.', 2, 0, 0, 'a', 'voice_a_0', 1, 5, 0, 'data/situation_a/voice_a_0.zip'),
  ('a_1_01', 'もうちょっとだけ、そばにいて', 'Stay with me a little longer.', 0, 1, 1, 'a', 'voice_a_1', 1, 5, 1, 'data/situation_a/voice_a_1.zip'),
  ('a_1_02', '頭、なでてくれる？', 'Will you pat my head?', 1, 1, 1, 'a', 'voice_a_1', 1, 6, 1, 'data/situation_a/voice_a_1.zip'),
  ('a_2_01', 'こっち見ないで…照れるから', 'Don''t look at me... it''s embarrassing.', 0, 2, 2, 'a', 'voice_a_2', 1, 5, 2, 'data/situation_a/voice_a_2.zip'),
  ('a_2_02', '似合ってるよ、その服', 'That outfit suits you.', 1, 2, 2, 'a', 'voice_a_2', 1, 6, 2, 'data/situation_a/voice_a_2.zip'),
  ('a_3_01', 'ずっと前から好きだった', 'I''ve liked you for a long time.', 0, 3, 3, 'a', 'voice_a_3', 1, 5, 3, 'data/situation_a/voice_a_3.zip'),
  ('a_3_02', '俺じゃだめかな', 'Wouldn''t I do?', 1, 3, 3, 'a', 'voice_a_3', 1, 6, 3, 'data/situation_a/voice_a_3.zip'),
  ('a_4_01', 'これは二人だけの秘密な', 'This is our secret.', 0, 4, 4, 'a', 'voice_a_4', 1, 5, 4, 'data/situation_a/voice_a_4.zip'),
  ('a_4_02', '誰にも言うなよ', 'Don''t tell anyone.', 1, 4, 4, 'a', 'voice_a_4', 1, 6, 4, 'data/situation_a/voice_a_4.zip');

INSERT INTO voice_collection_b VALUES
  ('b_0_01', 'お疲れ。よく頑張ったな', 'Good work. You did well.', 0, 0, 0, 'b', 'voice_b_0', 0, 5, 0, 'data/situation_b/voice_b_0.zip'),
  ('b_0_02', '困ったら俺を頼れよ', 'Count on me if you''re in trouble.', 1, 0, 0, 'b', 'voice_b_0', 0, 6, 0, 'data/situation_b/voice_b_0.zip'),
  ('b_0_03', '今日はもう帰ろうか', 'Shall we head home now?', 2, 0, 0, 'b', 'voice_b_0', 1, 5, 0, 'data/situation_b/voice_b_0.zip'),
  ('b_1_01', '一緒に帰ろう。送っていく', 'Let''s go home together. I''ll walk you.', 0, 1, 1, 'b', 'voice_b_1', 1, 5, 1, 'data/situation_b/voice_b_1.zip'),
  ('b_1_02', '寄り道していくか', 'Want to make a detour?', 1, 1, 1, 'b', 'voice_b_1', 1, 6, 1, 'data/situation_b/voice_b_1.zip'),
  ('b_2_01', 'ナイスプレー。見てたぞ', 'Nice play. I was watching.', 0, 2, 2, 'b', 'voice_b_2', 1, 5, 2, 'data/situation_b/voice_b_2.zip'),
  ('b_2_02', '無理はするなよ', 'Don''t push yourself.', 1, 2, 2, 'b', 'voice_b_2', 1, 6, 2, 'data/situation_b/voice_b_2.zip'),
  ('b_3_01', '休みの日まで会えるなんてな', 'Seeing you even on a day off.', 0, 3, 3, 'b', 'voice_b_3', 1, 5, 3, 'data/situation_b/voice_b_3.zip'),
  ('b_3_02', '次はどこに行きたい？', 'Where do you want to go next?', 1, 3, 3, 'b', 'voice_b_3', 1, 6, 3, 'data/situation_b/voice_b_3.zip'),
  ('b_4_01', 'まだ起きてたのか', 'You''re still up?', 0, 4, 4, 'b', 'voice_b_4', 1, 5, 4, 'data/situation_b/voice_b_4.zip'),
  ('b_4_02', 'おやすみ。いい夢を', 'Good night. Sweet dreams.', 1, 4, 4, 'b', 'voice_b_4', 1, 6, 4, 'data/situation_b/voice_b_4.zip');

INSERT INTO voice_collection_y VALUES
  ('y_0_01', 'やっと会えたね', 'We finally meet.', 0, 0, 0, 'y', 'voice_y_0', 0, 3, 0, NULL),
  ('y_0_02', '君の声が聞きたかった', 'I wanted to hear your voice.', 1, 0, 0, 'y', 'voice_y_0', 1, 4, 0, NULL),
  ('y_1_01', '手、つないでもいい？', 'Can I hold your hand?', 0, 1, 1, 'y', 'voice_y_1', 1, 3, 1, NULL),
  ('y_1_02', 'この曲、君のために歌うよ', 'I''ll sing this song for you.', 1, 1, 1, 'y', 'voice_y_1', 1, 4, 1, NULL),
  ('y_2_01', '続きはCDで聴いてね', 'Hear the rest on the CD.', 0, 2, 2, 'y', 'voice_y_2', 1, 3, 2, NULL),
  ('y_2_02', 'また会いに来て', 'Come see me again.', 1, 2, 2, 'y', 'voice_y_2', 1, 4, 2, NULL);
